// Stand-in for the captcha SDK's dialog listener (DialogListener): the dialog callbacks a verification listener receives.
package unnamed;

public abstract class DialogListener {

    public abstract void onShowDialog();

    public abstract void onCloseDialog(int resultCode);

    public abstract void onDialogReady();
}
