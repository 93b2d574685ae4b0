/* Stand-in for the share-row library's ShareTarget: something the user can share to, named by its label. */
package sharing.menu.core.target;

public interface ShareTarget {

    String getLabel();
}
