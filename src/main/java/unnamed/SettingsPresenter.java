/*
 * Passes reload and clear-data requests to the SettingsView held by its ValueHolder base.
 */
package unnamed;

public class SettingsPresenter extends ValueHolder<SettingsView>{
    public void reload() {
        this.getValue().onReload();
    }

    public void clearData() {
        this.getValue().onClearData();
    }
}
