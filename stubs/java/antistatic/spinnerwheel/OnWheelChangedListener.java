// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), never published to a
// Maven repository: the wheel's change listener.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {

    /**
     * Called when the wheel's current item changes.
     */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
