/*
 * Shows the in-call features in a list and runs the one tapped. Once attached, it posts
 * InitNavigatorRunnable to set up the navigator. loadFeatures copies the navigator's features and
 * posts their update and then a refresh, which makes the list show them. A tap is ignored until
 * the navigator exists.
 */
package com.jalreto.mcclient.gui.call;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalreto.mcclient.gui.features.FeatureNavigator;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The call card's page of in-call features: lists the features the feature file offers during a
 * call and runs the one the user taps.
 */
public final class InCallFeaturesView extends LinearLayout implements AdapterView.OnItemClickListener {

	/** Offers the in-call features; made on the UI thread once the view is attached. */
	FeatureNavigator navigator;

	/** The features the list shows. */
	List featureCommands = new ArrayList();

	/** The features last loaded. */
	ArrayList features = new ArrayList();

	final LayoutInflater inflater;

	View progressView;

	View emptyView;

	BaseAdapter adapter;

	/** The call card's page titles. */
	TitlePageIndicator indicator;

	public InCallFeaturesView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected void onFinishInflate() {
		// The child views exist only after inflation, so the list is set up here rather than in
		// the constructor.
		super.onFinishInflate();
		progressView = findViewById(R.id.call_card_features_progress);
		emptyView = findViewById(R.id.call_card_features_empty);
		adapter = new FeatureListAdapter(this, (byte) 0);
		final ListView list = (ListView) findViewById(R.id.call_card_features_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The indicator lies outside this view, so it is looked up in the activity's layout; any
		// other context leaves it null.
		if (getContext() instanceof Activity) {
			indicator = (TitlePageIndicator) ((Activity) getContext()).findViewById(R.id.call_card_indicator);
		}
		post(new InitNavigatorRunnable(this));
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View item, final int position, final long id) {
		if (navigator != null) {
			// The list position is used as the feature index, and the list is refreshed after the
			// feature runs.
			navigator.executeFeature(position);
			post(new RefreshFeaturesRunnable(this));
		}
	}

	/** Shows the features last loaded. */
	static void refreshFeatures(final InCallFeaturesView view) {
		// The list shown afterwards is the same object as features, not a copy.
		view.featureCommands = view.features;
		view.adapter.notifyDataSetChanged();
	}

	/** Loads the navigator's features and shows them. */
	static void loadFeatures(final InCallFeaturesView view) {
		final ArrayList list = new ArrayList();
		// Requires a navigator; the features are read one by one by index.
		for (int i = 0; i < view.navigator.getFeatureCount(); i++) {
			list.add(view.navigator.getFeature(i));
		}
		// The update is posted before the refresh, and posts run in order on the UI thread, so the
		// new list is in place before the refresh shows it.
		view.post(new UpdateFeaturesListRunnable(view, list));
		view.post(new RefreshFeaturesRunnable(view));
	}
}
