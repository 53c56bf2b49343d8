package unnamed;

/**
 * The voice statement step: record and play are handed to the screen; going on, skipping and
 * deleting decide what the screen saves. A recording still running when the screen pauses is
 * stopped.
 */
public class RecordAudioPresenter extends StepPresenter<RecordAudioScreen> {

    private boolean recording;

    @Override
    public void attachView(RecordAudioScreen view) {
        super.attachView(view);
        recording = false;
    }

    public void onRecordClicked() {
        if (!hasView()) return;
        recording = !recording;
        view.onRecordAction();
    }

    public void onPlayClicked() {
        if (hasView()) view.onResumeAction();
    }

    public void onNextClicked() {
        if (!hasView()) return;
        if (recording) {
            recording = false;
            view.onRecordAction();
        }
        view.saveAndContinue();
    }

    /** Going on without a statement: what was recorded is dropped. */
    public void onSkipClicked() {
        if (!hasView()) return;
        if (recording) {
            recording = false;
            view.onRecordAction();
        }
        view.onResetAction();
        view.saveAndContinue();
    }

    public void onDeleteConfirmed() {
        if (!hasView()) return;
        recording = false;
        view.onDestroyStory();
    }

    public void onViewPaused() {
        if (hasView() && recording) {
            recording = false;
            view.onRecordAction();
        }
    }
}
