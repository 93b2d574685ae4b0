/* Stand-in for the share-row library's ShareAdapter: builds one view per share target in code
 * (icon above label), hands each to the listener to place, and reports clicks on them. */
package sharing.menu.core.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sharing.menu.core.item.ShareItem;
import sharing.menu.core.target.ShareTarget;
import sharing.menu.core.target.ShareTargetHolder;

public class ShareAdapter<T extends ShareTarget> {

    private final Context context;
    private final List<T> items;
    private final ShareTargetHolder holder;
    private final ShareListener listener;
    private final Animation animation;

    public ShareAdapter(Context context, List<T> items, ShareTargetHolder holder,
            ShareListener listener, Animation animation) {
        this.context = context;
        this.items = items;
        this.holder = holder;
        this.listener = listener;
        this.animation = animation;
    }

    public void showItems() {
        for (int i = 0; i < items.size(); i++) {
            View view = createItemView(items.get(i), i);
            if (animation != null) {
                view.startAnimation(animation);
            }
            listener.addViewToContainer(view);
        }
        listener.onListShown();
    }

    private View createItemView(final T item, final int position) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(context);
        if (item instanceof ShareItem) {
            icon.setImageResource(((ShareItem) item).getIconResId());
        }
        layout.addView(icon);

        TextView label = new TextView(context);
        label.setText(item.getLabel());
        label.setGravity(Gravity.CENTER);
        label.setTextSize(12);
        layout.addView(label);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTargetSelected(item, holder, position);
                listener.shareToTarget();
            }
        });
        return layout;
    }

    public interface ShareListener {

        void onTargetSelected(ShareTarget target, ShareTargetHolder holder, int position);

        void onListShown();

        void onListHidden();

        void shareToTarget();

        void addViewToContainer(View view);
    }
}
