// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services Tasks), under
// the shortened name a_2 the first-commit code uses.
package com.google.android.gms.tasks;

public interface a_2<TResult> {
    /** onComplete(Task) */
    void a(d_2<TResult> task);
}
