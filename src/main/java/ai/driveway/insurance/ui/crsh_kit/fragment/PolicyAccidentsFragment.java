/*
 * Lists saved accidents and opens the crash kit for the one tapped. onCreateView inflates the
 * layout, onActivityCreated binds the recycler, and every onResume rebuilds the adapter from the
 * accident data source. The whole fragment view is hidden when the accident kit button is disabled
 * in config, or when the list is null or empty.
 */
package ai.driveway.insurance.ui.crsh_kit.fragment;

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;

import java.util.List;

import unnamed.AccidentsAdapter;
import unnamed.AppContainer;
import unnamed.MapPlaceData;
import unnamed.ServiceRegistry;

public class PolicyAccidentsFragment extends Fragment {

   public RecyclerView accidentsRecycler;
   public AccidentsAdapter adapter;

   @Override
   public void onResume() {
      super.onResume();
      // Rebuilds the list every time onResume runs, so newly saved accidents appear.
      refreshAccidents();
   }

   public final void setupRecyclerView() {
      if (getView() == null) return;

      accidentsRecycler = (RecyclerView) getView().findViewById(R.id.accidents_recycler);
      accidentsRecycler.setHasFixedSize(true);
      accidentsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

   }
   public final void refreshAccidents() {
      // Both the view and the recycler from setupRecyclerView are required, so a refresh before
      // setup does nothing.
      if (getView() == null || accidentsRecycler == null) return;

      AppContainer container = AppContainer.getInstance();
      // When the button is disabled, the view is hidden before the data source is read at all.
      if (!container.getConfigRepository().getConfig().getUiComponents().getAccidentKitButton().getEnabled()) {
         getView().setVisibility(View.GONE);
         return;
      }
      List<MapPlaceData> accidents = ServiceRegistry.INSTANCE.getAccidentDataSource().getAll();
      if (accidents != null) {
         // A fresh adapter on each refresh rather than an update of the old one.
         adapter = new AccidentsAdapter(accidents);
         adapter.setOnAccidentClickListener(new AccidentsAdapter.OnAccidentClickListener() {
            @Override
            public void onAccidentClick(MapPlaceData accident) {

                Intent intent = new Intent(requireActivity(), CrashKitActivity.class);
                // CrashKitActivity reads this extra to load the saved accident and open the review
                // screen.
                intent.putExtra("accident_id", accident.getId());
                startActivity(intent);
            }
         });
         accidentsRecycler.setAdapter(adapter);
      }

      // A null list keeps any earlier adapter but still hides the view.
      if (accidents != null && !accidents.isEmpty()) {
         getView().setVisibility(View.VISIBLE);
      } else {
         getView().setVisibility(View.GONE);
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      // Runs before super.onActivityCreated and needs getView to be non-null, otherwise the recycler stays unset.
      setupRecyclerView();
      super.onActivityCreated(savedInstanceState);

   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
      // attachToRoot is false because the fragment manager adds the returned view itself.
      return layoutInflater.inflate(R.layout.fragment_policy_accidents, viewGroup, false);
   }
}
