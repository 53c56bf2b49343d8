package unnamed;

/** What the crash kit's steps ask of their host: show the next step in place of the current one. */
public interface CrashKitContract {
    void replaceFragment(BaseFragment fragment, String tag);
}
