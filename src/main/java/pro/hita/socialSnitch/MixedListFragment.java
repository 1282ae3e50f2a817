/*
 * Shows the friend movements returned by FriendsDataAccess in a list, or a panel instead of the
 * list when there are none, passing the "see new" preference (true when unset) to the query. The
 * list is rebuilt on activity creation, on every resume and whenever the host calls refreshList.
 * On attach the fragment stores itself in the host SnitchListActivity so deletions made there can
 * refresh it. A long press hands the row's friend id to the host, which asks for confirmation
 * before deleting.
 */
package pro.hita.socialSnitch;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import pro.hita.socialSnitch.adapter.FriendsAdapter;
import pro.hita.socialSnitch.data.FriendVO;
import pro.hita.socialSnitch.data.FriendsDataAccess;
import pro.hita.socialSnitch.interfaces.ListFragmentInterface;

public class MixedListFragment extends Fragment implements ListFragmentInterface {

	private LinearLayout llSystemConfigured;
	private ListView lvFriends;

	/**
	 * Static, so every instance shares it; onCreateView reassigns it before onActivityCreated
	 * first reads it in setListAdapter.
	 */
	private static SharedPreferences sharedPreferences;

	public MixedListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		return inflater.inflate(R.layout.fragment_mixed_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);

		// Looked up through the activity once onCreateView has returned the inflated layout;
		// setListAdapter needs both views set before it runs.
		llSystemConfigured = (LinearLayout) getActivity().findViewById(R.id.llSystemConfigured);
		lvFriends = (ListView) getActivity().findViewById(
				R.id.lvMixedFriends);

		// First fill of the list; onResume fills it again each time the fragment comes back.
		setListAdapter();

		lvFriends.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Casts the host to SnitchListActivity, as onAttach does.
				SnitchListActivity parentActivity = (SnitchListActivity) getActivity();
				parentActivity
						.deleteFriendMovement(((FriendVO) parent
								.getItemAtPosition(position)).getFriendId());
				// False tells the list the long press was not consumed.
				return false;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((SnitchListActivity) getActivity()).listFragment = this;
	}

	@Override
	public void onResume() {
		super.onResume();
		setListAdapter();
	}

	@Override
	public void refreshList() {
		setListAdapter();
	}

	private void setListAdapter() {

		List<FriendVO> allFriendsMovements = FriendsDataAccess
				.getFriendsVOMovements(sharedPreferences.getBoolean(getString(R.string.preference_see_new),
                        true));

		// On an empty list the old adapter is left in place and only the panel shows; movements
		// that come later show the list again.
		if (allFriendsMovements.size() == 0) {
            lvFriends.setVisibility(View.GONE);
            llSystemConfigured.setVisibility(View.VISIBLE);
        } else {
			lvFriends.setVisibility(View.VISIBLE);
			llSystemConfigured.setVisibility(View.GONE);
			// A new adapter is built on every refresh with the current movements.
			lvFriends.setAdapter(new FriendsAdapter(
					getActivity().getBaseContext(), R.layout.friend_renderer,
					allFriendsMovements));
		}
	}
}
