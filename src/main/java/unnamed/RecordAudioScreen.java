package unnamed;

/** The voice statement step of the crash kit: record, play back, delete, and go on. */
public interface RecordAudioScreen {
    void onStartView();

    void onStopView();

    void onPauseView();

    void initUi();

    void refreshView();

    void saveAndContinue();

    void onDestroyStory();

    void onRecordAction();

    void onResetAction();

    void onResumeAction();

    void setActionBar();
}
