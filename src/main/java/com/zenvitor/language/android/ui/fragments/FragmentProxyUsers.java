/*
 * Screen listing a set of followed users or learning buddies, opened inside ActivityMomentsUser
 * and built by newInstance from a list of user ids and a type code. The type chooses the header
 * text. Type and ids are saved in the instance state and restored on recreation before the list is
 * set up. The profile lookups inherited from FragmentProfileRemote show and hide a progress
 * animation, inflated on first use, through the loading hooks overridden here. The back button
 * reports to the activity's proxy-users listener.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.ui.activities.ActivityMomentsUser;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.text.StyledText;

import java.util.ArrayList;

public class FragmentProxyUsers extends FragmentProfileRemote implements View.OnClickListener {
    /**
     * User ids to list; newInstance sets them, or they are restored from the saved "pusers" entry.
     */
    private ArrayList<String> userIds;
    /**
     * A value of 1, 2 or 3 selects the header text in setupList; any other value keeps the
     * layout's own header.
     */
    private int type;

    private RecyclerView userList;
    private MultiTypeRecyclerAdapter usersAdapter;
    private StyledText loader;
    private OnBackListener backListener;
    private View backButton;
    private TextView headerText;

    private ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_proxyusers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be ActivityMomentsUser.
        backListener = ((ActivityMomentsUser) getActivity()).getProxyUsersListener();

        // After recreation the fields that newInstance set are restored from the bundle here,
        // before setupList reads type.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            userIds = savedInstanceState.getStringArrayList("pusers");
        }

        bindViews(view);
        setupList(view);
        loadUsers(userIds);
    }

    protected void bindViews(View view) {
        userList = (RecyclerView) view.findViewById(R.id.list);
        backButton = view.findViewById(R.id.btnBack);
        headerText = (TextView) view.findViewById(R.id.txtHeader);

        progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
    }

    protected void setupList(View view) {
        Context context = view.getContext();
        usersAdapter = new MultiTypeRecyclerAdapter(context);
        loader = new StyledText(2);
        usersAdapter.registerFactory(loader, new InfoListItem(context));

        userList.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(context, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDivider(ProgramAccess.getDrawableById(R.drawable.divider_fans));
        userList.addItemDecoration(dividerItemDecoration);
        userList.setAdapter(usersAdapter);

        backButton.setOnClickListener(this);

        // Type 2 gives the students header, 1 the teachers header and 3 the learning-buddies
        // header.
        if (type == 2) {
            headerText.setText(ProgramAccess.getStringById(R.string.students_i_follow));
        } else if (type == 1) {
            headerText.setText(ProgramAccess.getStringById(R.string.teachers_i_follow));
        } else if (type == 3) {
            headerText.setText(ProgramAccess.getStringById(R.string.my_learning_buddies));
        }
    }

    private void loadUsers(ArrayList<String> userIds) {
        ArrayList<Positioned> items = new ArrayList<>();

        usersAdapter.clearItems();
        usersAdapter.addItems(items);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        outState.putStringArrayList("pusers", userIds);
    }

    /**
     * Fields are set directly on the new instance; onSaveInstanceState and onViewCreated carry
     * them across recreation.
     */
    public static FragmentProxyUsers newInstance(ArrayList<String> userIds, int type) {
        FragmentProxyUsers f = new FragmentProxyUsers();
        f.userIds = userIds;
        f.type = type;
        return f;
    }
    @Override
    public void onClick(View view) {
        // Back is forwarded only when the host supplied a listener.
        if (view.getId() == backButton.getId() && backListener != null) {
            backListener.onBackClicked();
        }
    }

    public static interface OnBackListener {
        public void onBackClicked();
    }

    @Override
    protected void showLoading() {
        // A ViewStub can be inflated only once, so the inflated view and its animator are kept and
        // reused on later calls.
        if(progressView == null) {
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator)progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        }

        progressView.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    @Override
    protected void hideLoading() {
        // Does nothing if showLoading never ran.
        if(progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}
