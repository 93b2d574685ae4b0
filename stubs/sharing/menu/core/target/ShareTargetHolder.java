/* Stand-in for the share-row library's ShareTargetHolder: the owner of the content being shared. */
package sharing.menu.core.target;

public interface ShareTargetHolder {

    void prepareForShare();
}
