// Stand-in for the Facebook SDK's FacebookCallback, written `com.facebook.f`: onSuccess written `a(T)`,
// onCancel written `a()`, onError written `a(FacebookException)`.
package com.facebook;

public interface f<T> {
    void a(T result);

    void a();

    void a(FacebookException error);
}
