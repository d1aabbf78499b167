/*
 * Feeds a grid with the local avatar images, one cell per resource id in AvatarManager's local id
 * array, and draws a border around the chosen avatar. The selection is kept in two static fields
 * shared by every instance: the chosen position and the list of views currently drawn with the
 * border. The constructors clear that list but keep the position, so a caller can set the position
 * and the grid highlights it as cells are bound. Click handlers outside the adapter read and
 * replace these statics to move the highlight.
 */
package com.galrelio.multiplayer.dialogs.avatar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrelio.avatar.AvatarManager;
import com.galrelio.buraco.R;

import java.util.ArrayList;
import java.util.List;

public class AvatarImageAdapter extends BaseAdapter
{
	private Integer[]		localAvatarIdArray;
	private Context			mContext;
	/**
	 * Views bound at the selected position with the border drawn. The list is static so a click
	 * handler can remove their border without holding the adapter.
	 */
	private static List<View> playerAvatar	= new ArrayList<View>();
	/**
	 * -1 means no selection: it matches no grid position, so no cell gets the border.
	 */
	private static int playerAvatarPos = -1;
	/**
	 * Cell width and height in pixels, passed as the cell's layout params. The padding below is
	 * applied on all four sides.
	 */
	private int size = 85;
	private int size_padding = 8;

	
	public AvatarImageAdapter(Context c)
	{
		// Views recorded for an earlier grid are dropped here. The selected position is left as it
		// was.
		playerAvatar.clear();
		mContext = c;
		localAvatarIdArray = AvatarManager.INSTANCE.getLocalAvatarIdArray();
	}
	
	public AvatarImageAdapter(final Context pContext, final int imageSize, final int imagePadding)
	{
		playerAvatar.clear();
		mContext = pContext;
		size = imageSize;
		size_padding = imagePadding;
		localAvatarIdArray = AvatarManager.INSTANCE.getLocalAvatarIdArray();
	}
	
	@Override
	public int getCount()
	{
		return localAvatarIdArray.length;
	}
	
	/**
	 * No item objects or stable ids are exposed, so callers work with grid positions only.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		// New views get the size, crop and padding once. Recycled views already carry these, so
		// only their image and background are reset.
		if (convertView == null)
		{
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(size_padding, size_padding, size_padding, size_padding);
		}
		else
		{
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(localAvatarIdArray[position]);
	    // A recycled view may still carry the border from another position, so every cell that is
	    // not selected clears its background. The selected cell is added each time it is bound, so
	    // the list can hold the same position more than once.
	    if(playerAvatarPos != position) {
	    	imageView.setBackgroundDrawable(null);
	    } else {
	    	imageView.setBackgroundResource(R.drawable.image_border);
			playerAvatar.add(imageView);
	    }
		return imageView;
	}

	public static final List<View> getPlayerAvatar() {
		return playerAvatar;
	}

	public static final void setPlayerAvatar(List<View> playerAvatar) {
		AvatarImageAdapter.playerAvatar = playerAvatar;
	}

	public static final int getPlayerAvatarPos() {
		return playerAvatarPos;
	}

	public static final void setPlayerAvatarPos(int playerAvatarPos) {
		AvatarImageAdapter.playerAvatarPos = playerAvatarPos;
	}

	
}
