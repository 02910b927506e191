/*
 * Lists a header row followed by one card per user. Position 0 is the full-width header with the
 * constructor's text, and position p shows users[p - 1], so there is one more item than users.
 * Binding a user shows the list's name and picture at once. It then listens to a Firebase query by
 * FBId whose answers fill in speed and accuracy and set the challenge tap, or hide the card when
 * nothing comes back. A tap pulses the card, then opens ChalengeWaitingActivity with a new WAITING
 * Chalenge from the current user to that friend.
 */
package com.pelbeno.mathrival.views.recycler;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.activities.ChalengeWaitingActivity;
import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.models.Chalenge;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.util.UiUtils;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<User> users;
    private String header;

    public FriendsAdapter(Context context, ArrayList<User> users, String header) {
        this.context = context;
        this.users = users;
        this.header = header;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 or 1, so one of the two branches always assigns the
        // holder.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_header, parent, false);
            viewHolder = new HeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_list, parent, false);
            viewHolder = new UserViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full span stretches the header across every column of the staggered grid; new params
            // are set on each bind.
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            ((HeaderViewHolder) holder).headerText.setText(header);
        } else if (holder instanceof UserViewHolder) {
            // Subtracts one for the header: position 3 shows users[2].
            final User item = getUser(position - 1);
            bindUser(item, (UserViewHolder) holder);
        }
    }

    private void bindUser(final User user, final UserViewHolder holder) {
        // A recycled holder stops listening for the user it showed before, so only this user's
        // answers reach its views.
        if (holder.userQuery != null) {
            holder.userQuery.removeEventListener(holder.userListener);
        }

        // Captures this holder, so answers write into whatever views the holder owns now; the
        // previous bind's listener was removed above.
        holder.userListener = new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                    // Every matching record writes to the same views, so with several matches the
                    // last one's values and challenge target remain.
                    for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                        final User friend = userSnapshot.getValue(User.class);
                        UiUtils.loadMaskedImage(friend.picUrl, holder.picture);
                        holder.nameText.setText(friend.name);
                        holder.speedText.setText(String.valueOf(friend.speed));
                        holder.accuracyText.setText(String.valueOf(friend.accuracy));
                        holder.mainCard.setVisibility(View.VISIBLE);
                        // The challenge target is the record fetched from the query, not the
                        // adapter's own User.
                        holder.challengeCard.setOnClickListener(createClickListener(friend));
                    }
                } else {
                    holder.mainCard.setVisibility(View.GONE);
                    holder.challengeCard.setOnClickListener(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Without the record there is no one to challenge, as when none is found.
                UiUtils.logDatabaseError(databaseError);
                holder.mainCard.setVisibility(View.GONE);
            }
        };
        // The query is kept on the holder so the next bind can remove this listener from it.
        holder.userQuery = FirebaseRepository.observeUserByFbId(user.FBId, holder.userListener, true);

        // Fills the card from the list's data right away; the query's answer may later overwrite
        // the picture and name.
        UiUtils.loadMaskedImage(user.picUrl, holder.picture);
        holder.nameText.setText(user.name);

    }

    private View.OnClickListener createClickListener(final User user) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The challenge starts from onAnimationEnd, so only after the pulse ends.
                UiUtils.pulse(v, 200, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        launchChallenge(user);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        };
    }

    private void launchChallenge(User user) {
        // The time is taken when the pulse finishes and becomes the Chalenge's first argument.
        long time = System.currentTimeMillis();
        // With no current user, a tap does nothing.
        User me = UiUtils.getCurrentUser(context);
        if (me != null) {
            Chalenge chalenge = new Chalenge(
                    time,
                    me,
                    user,
                    "WAITING"
            );
            Intent intent = new Intent(context, ChalengeWaitingActivity.class);
            Bundle bundle = new Bundle();
            // Both objects travel as Serializable extras under the keys "chalenge" and "me".
            bundle.putSerializable("chalenge", chalenge);
            bundle.putSerializable("me", me);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position))
        {
            return 0;
        }

        return 1;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // The extra item is the header at position 0.
        return users.size() + 1;//header offset
    }

    private User getUser(int position) {
        return users.get(position);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private CardView mainCard;
        private RelativeLayout mainLayout;
        private ImageView picture;
        private TextView nameText, nameLabel;
        private RelativeLayout speedCard;
        private TextView speedText;
        private ImageView speedIcon;
        private RelativeLayout accuracyCard;
        private TextView accuracyText;
        private ImageView accuracyIcon;
        private TextView accuracyLabel;
        private CardView challengeCard;
        /**
         * The query and listener are kept together so a rebind can unsubscribe before the holder
         * shows another user.
         */
        private Query userQuery;
        private ValueEventListener userListener;

        public UserViewHolder(View itemView) {
            super(itemView);
            mainCard = (CardView) itemView.findViewById(R.id.mainCard);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainRel);
            picture = (ImageView) itemView.findViewById(R.id.imPic);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            nameLabel = (TextView) itemView.findViewById(R.id.textView36);
            speedCard = (RelativeLayout) itemView.findViewById(R.id.cardSpeed);
            speedText = (TextView) itemView.findViewById(R.id.tvMySpeed);
            speedIcon = (ImageView) itemView.findViewById(R.id.imageView36);
            accuracyCard = (RelativeLayout) itemView.findViewById(R.id.cardAccuracy);
            accuracyText = (TextView) itemView.findViewById(R.id.tvMyAccuracy);
            accuracyIcon = (ImageView) itemView.findViewById(R.id.imageView40);
            accuracyLabel = (TextView) itemView.findViewById(R.id.textView35);
            challengeCard = (CardView) itemView.findViewById(R.id.cardChalenge);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.txt_header);
        }
    }

}
