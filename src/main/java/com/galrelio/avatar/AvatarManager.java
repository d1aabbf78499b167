/*
 * Converts player avatars between three forms: an image file name, optionally prefixed by the
 * avatar URL from BuracoUrlConstants; the numeric avatar ID tied to that name; and the bundled
 * drawable resource shown on the device. Two static maps are filled once when the enum loads: one
 * from file name to drawable and one from file name to numeric ID. A fixed array lists the
 * drawables in a set order, and getAvatarFromIdArrayPosition turns positions in that array back
 * into file names. The single INSTANCE owns only that array; the maps are shared statics.
 */
package com.galrelio.avatar;

import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.buraco.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum AvatarManager {
	INSTANCE;

	/**
	 * Maps a file name to a drawable resource ID. Two names, the nophoto png and the peq0 gif,
	 * share the nophoto drawable.
	 */
	private final static Map<String, Integer> localAvatar = new HashMap<>();
	/**
	 * Maps a file name to a numeric avatar ID. It has no entry for avatar_peq0.gif, so that name
	 * resolves to a drawable but not to an ID.
	 */
	private final static Map<String, Integer> avatarIds = new HashMap<>();
	/**
	 * Position order: index 0 is nophoto, 1 to 20 are the twenty jpg avatars from peq100 to
	 * peq128, and 21 to 40 are the gif avatars peq1 to peq20, for 41 entries in total.
	 */
	private Integer[] localAvatarIdArray = {
		R.drawable.avatar_nophoto,
		R.drawable.avatar_peq100,
		R.drawable.avatar_peq103,
		R.drawable.avatar_peq104,
		R.drawable.avatar_peq107,
		R.drawable.avatar_peq109,
		R.drawable.avatar_peq111,
		R.drawable.avatar_peq112,
		R.drawable.avatar_peq113,
		R.drawable.avatar_peq114,
		R.drawable.avatar_peq115,
		R.drawable.avatar_peq116,
		R.drawable.avatar_peq117,
		R.drawable.avatar_peq121,
		R.drawable.avatar_peq122,
		R.drawable.avatar_peq123,
		R.drawable.avatar_peq124,
		R.drawable.avatar_peq125,
		R.drawable.avatar_peq126,
		R.drawable.avatar_peq127,
		R.drawable.avatar_peq128,
		R.drawable.avatar_peq1,
		R.drawable.avatar_peq2,
		R.drawable.avatar_peq3,
		R.drawable.avatar_peq4,
		R.drawable.avatar_peq5,
		R.drawable.avatar_peq6,
		R.drawable.avatar_peq7,
		R.drawable.avatar_peq8,
		R.drawable.avatar_peq9,
		R.drawable.avatar_peq10,
		R.drawable.avatar_peq11,
		R.drawable.avatar_peq12,
		R.drawable.avatar_peq13,
		R.drawable.avatar_peq14,
		R.drawable.avatar_peq15,
		R.drawable.avatar_peq16,
		R.drawable.avatar_peq17,
		R.drawable.avatar_peq18,
		R.drawable.avatar_peq19,
		R.drawable.avatar_peq20
	};

	static {
		localAvatar.put("avatar_nophoto.png", R.drawable.avatar_nophoto);
		localAvatar.put("avatar_peq0.gif", R.drawable.avatar_nophoto);
		localAvatar.put("avatar_peq1.gif", R.drawable.avatar_peq1);
		localAvatar.put("avatar_peq2.gif", R.drawable.avatar_peq2);
		localAvatar.put("avatar_peq3.gif", R.drawable.avatar_peq3);
		localAvatar.put("avatar_peq4.gif", R.drawable.avatar_peq4);
		localAvatar.put("avatar_peq5.gif", R.drawable.avatar_peq5);
		localAvatar.put("avatar_peq6.gif", R.drawable.avatar_peq6);
		localAvatar.put("avatar_peq7.gif", R.drawable.avatar_peq7);
		localAvatar.put("avatar_peq8.gif", R.drawable.avatar_peq8);
		localAvatar.put("avatar_peq9.gif", R.drawable.avatar_peq9);
		localAvatar.put("avatar_peq10.gif", R.drawable.avatar_peq10);
		localAvatar.put("avatar_peq11.gif", R.drawable.avatar_peq11);
		localAvatar.put("avatar_peq12.gif", R.drawable.avatar_peq12);
		localAvatar.put("avatar_peq13.gif", R.drawable.avatar_peq13);
		localAvatar.put("avatar_peq14.gif", R.drawable.avatar_peq14);
		localAvatar.put("avatar_peq15.gif", R.drawable.avatar_peq15);
		localAvatar.put("avatar_peq16.gif", R.drawable.avatar_peq16);
		localAvatar.put("avatar_peq17.gif", R.drawable.avatar_peq17);
		localAvatar.put("avatar_peq18.gif", R.drawable.avatar_peq18);
		localAvatar.put("avatar_peq19.gif", R.drawable.avatar_peq19);
		localAvatar.put("avatar_peq20.gif", R.drawable.avatar_peq20);
		localAvatar.put("avatar_peq100.jpg", R.drawable.avatar_peq100);
		localAvatar.put("avatar_peq103.jpg", R.drawable.avatar_peq103);
		localAvatar.put("avatar_peq104.jpg", R.drawable.avatar_peq104);
		localAvatar.put("avatar_peq107.jpg", R.drawable.avatar_peq107);
		localAvatar.put("avatar_peq109.jpg", R.drawable.avatar_peq109);
		localAvatar.put("avatar_peq111.jpg", R.drawable.avatar_peq111);
		localAvatar.put("avatar_peq112.jpg", R.drawable.avatar_peq112);
		localAvatar.put("avatar_peq113.jpg", R.drawable.avatar_peq113);
		localAvatar.put("avatar_peq114.jpg", R.drawable.avatar_peq114);
		localAvatar.put("avatar_peq115.jpg", R.drawable.avatar_peq115);
		localAvatar.put("avatar_peq116.jpg", R.drawable.avatar_peq116);
		localAvatar.put("avatar_peq117.jpg", R.drawable.avatar_peq117);
		localAvatar.put("avatar_peq121.jpg", R.drawable.avatar_peq121);
		localAvatar.put("avatar_peq122.jpg", R.drawable.avatar_peq122);
		localAvatar.put("avatar_peq123.jpg", R.drawable.avatar_peq123);
		localAvatar.put("avatar_peq124.jpg", R.drawable.avatar_peq124);
		localAvatar.put("avatar_peq125.jpg", R.drawable.avatar_peq125);
		localAvatar.put("avatar_peq126.jpg", R.drawable.avatar_peq126);
		localAvatar.put("avatar_peq127.jpg", R.drawable.avatar_peq127);
		localAvatar.put("avatar_peq128.jpg", R.drawable.avatar_peq128);
		// Repeats the first put with the same key and value, so the map is unchanged.
		localAvatar.put("avatar_nophoto.png", R.drawable.avatar_nophoto);
		
		avatarIds.put("avatar_nophoto.png", 0);
		avatarIds.put("avatar_peq100.jpg", 100);
		avatarIds.put("avatar_peq103.jpg", 103);
		avatarIds.put("avatar_peq104.jpg", 104);
		avatarIds.put("avatar_peq107.jpg", 107);
		avatarIds.put("avatar_peq109.jpg", 109);
		avatarIds.put("avatar_peq111.jpg", 111);
		avatarIds.put("avatar_peq112.jpg", 112);
		avatarIds.put("avatar_peq113.jpg", 113);
		avatarIds.put("avatar_peq114.jpg", 114);
		avatarIds.put("avatar_peq115.jpg", 115);
		avatarIds.put("avatar_peq116.jpg", 116);
		avatarIds.put("avatar_peq117.jpg", 117);
		avatarIds.put("avatar_peq121.jpg", 121);
		avatarIds.put("avatar_peq122.jpg", 122);
		avatarIds.put("avatar_peq123.jpg", 123);
		avatarIds.put("avatar_peq124.jpg", 124);
		avatarIds.put("avatar_peq125.jpg", 125);
		avatarIds.put("avatar_peq126.jpg", 126);
		avatarIds.put("avatar_peq127.jpg", 127);
		avatarIds.put("avatar_peq128.jpg", 128);
		avatarIds.put("avatar_peq1.gif", 1);
		avatarIds.put("avatar_peq2.gif", 2);
		avatarIds.put("avatar_peq3.gif", 3);
		avatarIds.put("avatar_peq4.gif", 4);
		avatarIds.put("avatar_peq5.gif", 5);
		avatarIds.put("avatar_peq6.gif", 6);
		avatarIds.put("avatar_peq7.gif", 7);
		avatarIds.put("avatar_peq8.gif", 8);
		avatarIds.put("avatar_peq9.gif", 9);
		avatarIds.put("avatar_peq10.gif", 10);
		avatarIds.put("avatar_peq11.gif", 11);
		avatarIds.put("avatar_peq12.gif", 12);
		avatarIds.put("avatar_peq13.gif", 13);
		avatarIds.put("avatar_peq14.gif", 14);
		avatarIds.put("avatar_peq15.gif", 15);
		avatarIds.put("avatar_peq16.gif", 16);
		avatarIds.put("avatar_peq17.gif", 17);
		avatarIds.put("avatar_peq18.gif", 18);
		avatarIds.put("avatar_peq19.gif", 19);
		avatarIds.put("avatar_peq20.gif", 20);
	}

	/**
	 * Strips every occurrence of the avatar URL from the name, then looks the rest up in
	 * avatarIds. For example, the avatar URL followed by avatar_peq107.jpg gives 107, while
	 * avatar_peq0.gif or any unknown name gives -1. The argument must not be null, because replace
	 * is called on it.
	 */
	public final int getIdOfAvatar(final String avatar) {
		final Map<String, Integer> avatarIdMap = avatarIds;
		if (avatarIdMap.containsKey(avatar.replace(BuracoUrlConstants.getAvatarUrl(null), ""))) {
			return avatarIdMap.get(avatar.replace(BuracoUrlConstants.getAvatarUrl(null), ""));
		}
		return -1;
	}
	
	/**
	 * Returns the enum's own array, not a copy, so a caller that changes it also changes the
	 * positions getAvatarFromIdArrayPosition resolves.
	 */
	public Integer[] getLocalAvatarIdArray() {
		return this.localAvatarIdArray;
	}

	/**
	 * Maps an array position back to a file name. An out-of-range position becomes -1 and returns
	 * null; otherwise the first localAvatar entry with a matching drawable is returned, so
	 * position 21 yields avatar_peq1.gif.
	 */
	public String getAvatarFromIdArrayPosition(final int position) {
		// os ids ja incluem o "R.drawable", então tem numeros bem grandes
		final int localAvatarRID = (position >= 0 && position < this.localAvatarIdArray.length) ? this.localAvatarIdArray[position] : -1;

		if (localAvatarRID >= 0) {
			// obtendo o nome do avatar
			final Set<Map.Entry<String, Integer>> avatarEntry = AvatarManager.localAvatar.entrySet();
			// This is a linear scan over a HashMap. When two names share a drawable, as at
			// position 0 where both the nophoto png and the peq0 gif match, which name comes back
			// depends on the map's iteration order.
			for (Map.Entry<String, Integer> entry : avatarEntry) {
				// aqui rodamos a lista e quando tivermos um RID que está no array, usamos a string como o nome do arquivo
				final String name = entry.getKey();
				if (entry.getValue().intValue() == localAvatarRID) {
					return name;
				}
			}
			// Reached only if the drawable at that position is absent from localAvatar.
			return null;
		}

		return null;
	}
	
	/**
	* Método para pegar o local avatar resource ID de um determinado avatar, usando o seu nome
	* @param name
	* @return int - R.drawable ID
	 */
	public int getLocalAvatarResourceId(String name){
		// A null name returns -1 instead of throwing, unlike getIdOfAvatar.
		if(name!=null) {
			// Removes the URL prefix as getIdOfAvatar does, so full URLs and bare file names
			// resolve alike. avatar_peq0.gif gives the nophoto drawable here.
			name = name.replace(BuracoUrlConstants.getAvatarUrl(null), "");
			final Map<String, Integer> localImages = AvatarManager.localAvatar;
			if(localImages.containsKey(name)){
				return (int)localImages.get(name);
			}
		}
		
		return -1;
	}
}
