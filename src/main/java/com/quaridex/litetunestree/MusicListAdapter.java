package com.quaridex.litetunestree;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quaridex.litetunestree.media.MusicFile;

import java.util.List;

/**
 * Rows of the player list, one music_list_item showing each MusicFile's name. The row given to
 * selectItem, the playing one, is marked with a coloured background.
 */
public class MusicListAdapter extends ArrayAdapter<MusicFile> {

	private static final int SELECTED_COLOR = Color.rgb(0xc8, 0xe6, 0xc9);

	private int selected = -1;

	public MusicListAdapter(Context context, List<MusicFile> musicFiles) {
		super(context, R.layout.music_list_item, musicFiles);
	}

	public void selectItem(int position) {
		selected = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setBackgroundColor(position == selected ? SELECTED_COLOR : Color.TRANSPARENT);
		return view;
	}
}
