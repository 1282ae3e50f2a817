/*
 * Binds FriendVO records to list rows, showing each friend's name, the date the change was
 * detected, whether they added or removed the user, and an avatar downloaded in the background.
 * getView fills a row and looks up a cached bitmap by picture URL, and when none is cached it
 * starts a download once per URL. When a download finishes, the bitmap is cached and pushed into
 * whichever inflated row has that URL in its imgUrl text view.
 */
package pro.hita.socialSnitch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pro.hita.socialSnitch.R;
import pro.hita.socialSnitch.data.FriendVO;
import pro.hita.socialSnitch.util.FriendBitmap;

public class FriendsAdapter extends ArrayAdapter<FriendVO> {

	private Context context;
	private List<FriendVO> inflatedList;
	private int layoutResourceId;
	/**
	 * Every row view this adapter has inflated, searched by getViewByUrl to deliver avatars that
	 * arrive after the row was drawn; it grows with each inflate and is never pruned.
	 */
	private ArrayList<View> displayedViews = new ArrayList<View>();
	/**
	 * Finished downloads, matched by the friend's picture URL in bitmapLoaded.
	 */
	private ArrayList<FriendBitmap> loadedBitmaps = new ArrayList<FriendBitmap>();
	/**
	 * Picture URLs already requested, so redrawing a row while its download is still running does
	 * not start a second one.
	 */
	private ArrayList<String> askedAvatars = new ArrayList<String>();

	public FriendsAdapter(Context context, int resource, List<FriendVO> objects) {
		super(context, resource, objects);
		this.context = context;
		layoutResourceId = resource;
		inflatedList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only freshly inflated rows are recorded, since a recycled convertView is already in
		// displayedViews.
		if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
			displayedViews.add(convertView);
		}
		
		((TextView) convertView.findViewById(R.id.imgUrl)).setText(inflatedList.get(position).getPicUrl());
		((TextView) convertView.findViewById(R.id.tvUsername)).setText(inflatedList.get(position).getName());
		((TextView) convertView.findViewById(R.id.tvFriendAdded)).setText(
				getContext().getString(R.string.detected_on).replace("%dateDetected", 
						DateFormat.format(getContext().getString(R.string.format_date), 
						inflatedList.get(position).getExDate())));
		
		// True picks the "added you" text and normal icon, false the "deleted you" text and
		// ex-friend icon.
		if (inflatedList.get(position).getIsNew()) {
			
			((TextView) convertView.findViewById(R.id.tvReason)).setText(getContext().getString(R.string.added_you_facebook));
			((ImageView) convertView.findViewById(R.id.ivFacebookIcon)).setImageResource(R.drawable.fb_icon);
		}
		else {
			
			((TextView) convertView.findViewById(R.id.tvReason)).setText(getContext().getString(R.string.deleted_you_facebook));
			((ImageView) convertView.findViewById(R.id.ivFacebookIcon)).setImageResource(R.drawable.fb_ex_icon);
		}
		
		
		FriendBitmap friendBitmap = bitmapLoaded(inflatedList.get(position).getPicUrl());
		
		// The image is cleared first so a recycled row does not keep showing the previous friend's
		// avatar while this one loads.
		if (friendBitmap == null) { 
			
			((ImageView) convertView.findViewById(R.id.imgAvatar)).setImageBitmap(null);
			// Request each avatar only once
			if (!askedAvatars.contains(inflatedList.get(position).getPicUrl())) { 
				
				FriendBitmap newFriendBitmap = new FriendBitmap();
				newFriendBitmap.setFriend(inflatedList.get(position));
				// The URL is recorded before the task starts, so any getView call during the
				// download skips the request.
				askedAvatars.add(newFriendBitmap.getFriend().getPicUrl());
				new LoadFacebookAvatar().execute(newFriendBitmap);
			}
		} else{			
			((ImageView) convertView.findViewById(R.id.imgAvatar)).setImageBitmap(friendBitmap.getBitmap());
		}
	
		return convertView;
	}
	
	/**
	 * Sets the avatar on the first inflated row whose imgUrl text equals the URL; if that row has
	 * since been reused for another friend, nothing matches and the bitmap appears later through
	 * the cache in getView.
	 */
	public void setLoadedImage(String url, Bitmap bitmap) {
		
		View friendView = getViewByUrl(url);
		if(friendView != null) {
			((ImageView) friendView.findViewById(R.id.imgAvatar)).setImageBitmap(bitmap);	
		}
		
	}

	private View getViewByUrl(String url) {
		
		View returnView = null;

		// Stops at the first matching row.
		for(int i=0; returnView == null && i < this.displayedViews.size(); i++) {
		
			TextView imgText = (TextView) displayedViews.get(i).findViewById(R.id.imgUrl);
			if(imgText.getText().equals(url)) {
				returnView = this.displayedViews.get(i);
			}	
		}

		return returnView;
	}

	/**
	 * Linear search over loadedBitmaps; returns null when no download for this URL has finished
	 * yet.
	 */
	private FriendBitmap bitmapLoaded(String url) {
		
		FriendBitmap returnFriendBitmap = null;

		for (int i = 0; returnFriendBitmap == null && i < this.loadedBitmaps.size() ; i++) {
			
			if(this.loadedBitmaps.get(i).getFriend().getPicUrl().equals(url)) {
				
				returnFriendBitmap = this.loadedBitmaps.get(i);
			}
		}

		return returnFriendBitmap;
	}
	
	/**
	 * Inner task so onPostExecute, which runs on the UI thread, can add to this adapter's cache
	 * and update its rows.
	 */
	private class LoadFacebookAvatar extends AsyncTask<FriendBitmap, Integer, FriendBitmap> {

		@Override
		protected FriendBitmap doInBackground(FriendBitmap... fbs) {
	        FriendBitmap bmAvatar = null;
	
			try {
				bmAvatar = fbs[0];
				URL url = new URL(bmAvatar.getFriend().getPicUrl());
				// The cast relies on the URL's content handler returning a stream for the image;
				// decodeStream yields null if the data is not a decodable image.
				InputStream stream = (InputStream) url.getContent();
				bmAvatar.setBitmap(BitmapFactory.decodeStream(stream));
				stream.close();
			} catch (IOException e) {
				// On an IOException the FriendBitmap is still returned, with no bitmap set.
				e.printStackTrace();
			}
	 
	        return bmAvatar;
		}
	
		@Override
		protected void onPostExecute(final FriendBitmap friendBitmap) {
			
			// Cached even when the bitmap is null, so later getView calls find the entry and leave
			// the avatar blank.
			FriendsAdapter.this.loadedBitmaps.add(friendBitmap);
			setLoadedImage(friendBitmap.getFriend().getPicUrl(),friendBitmap.getBitmap());
		}
	}
}
