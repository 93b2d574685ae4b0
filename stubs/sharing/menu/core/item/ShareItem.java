/* Stand-in for the share-row library's ShareItem: a share target with a label, an icon resource and an index. */
package sharing.menu.core.item;

import sharing.menu.core.target.ShareTarget;

public class ShareItem implements ShareTarget {

    private final String label;
    private final int iconResId;
    private final int index;

    public ShareItem(String label, int iconResId, int index) {
        this.label = label;
        this.iconResId = iconResId;
        this.index = index;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIndex() {
        return index;
    }
}
