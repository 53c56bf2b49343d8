package unnamed;

public interface PresenterView extends BaseView {
     void showProgress();

     void hideProgress();

     void showErrorState();

     void showEmptyState();

     void refresh();

}
