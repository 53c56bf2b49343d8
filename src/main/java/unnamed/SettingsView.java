package unnamed;

/** A screen driven by SettingsPresenter: reload its values, or clear the stored data. */
public interface SettingsView extends Holdable {

    void onReload();

    void onClearData();
}
