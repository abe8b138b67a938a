/*
 * Shows the lessons list inside FragmentChatLessonsRoot and passes the create button's click to
 * the listener it takes from that root once the view exists. Most chat hooks here are empty or
 * return null. The lessons helper is stopped when the profile session is ready and restarted on
 * pause, each time only if present.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ChatTranslationSource;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.services.ChatContext;

public class FragmentChatLessonsList extends FragmentChat implements View.OnClickListener {

	private TextView emptyText;
	private RecyclerView recyclerView;
	private ChatTranslationSource lessonsHelper;
	private LessonsListListener listener;
	private View createButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_lessons_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The parent must be a FragmentChatLessonsRoot; any other parent makes this cast throw
		// ClassCastException, and the listener then stays null.
		listener = ((FragmentChatLessonsRoot) getParentFragment()).getLessonsListener();
		recyclerView = (RecyclerView) view.findViewById(R.id.list);
		emptyText = (TextView) view.findViewById(R.id.txtEmptyList);
		createButton = view.findViewById(R.id.btnCreateLesson);
		createButton.setOnClickListener(this);
	}
	
	
	@Override
	protected void onStateChanged(boolean active) {
	}
	
	@Override
	protected ChatContext createChatState() {
		return null;
	}
	
	@Override
	protected void getNestedManager() {
		
	}
	
	@Override
	protected void onProfileReady(ProfileSession session) {
		super.onProfileReady(session);
		// The helper is optional here, so each use is guarded against null.
		if (lessonsHelper != null)
			lessonsHelper.stop();
	}
	
	@Override
	public Integer getCount() {
		return null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (lessonsHelper != null)
			lessonsHelper.restart();
	}
	
	/**
	 * The root opens the lesson chat with the partner (its room is made when it loads).
	 */
	public void createLesson() {
		// The listener is null until onViewCreated has run, so a call before then does nothing.
		if (listener != null)
			listener.onCreateLesson();
	}
	
	@Override
	public void onClick(View v) {
		// Only the create button is registered with this click listener in onViewCreated, and the
		// id check keeps any other view from creating a lesson.
		if (v.getId() == createButton.getId()){
			createLesson();
		}
	}
	
	@Override
	public void onItemClick(View v) {
		// The base click handling runs first, then the toast is shown with the application context
		// from ProgramAccess.
		super.onItemClick(v);
		Toast.makeText(ProgramAccess.getContext(),
				"Need to show list lessons context menu here!", Toast.LENGTH_SHORT).show();
	}
	
	public interface LessonsListListener {
		void onCreateLesson();
	}

}
