/*
 * Shows a list of CountryFlagHolder connections as rows with a flag, its code, a locale name and
 * an optional delete button. The list passed to the constructor is held by reference and changed
 * in place when a row is deleted. Each row's ConnectionViewHolder inflates the layout once, is
 * kept in the row's tag, and is rebound whenever the list view recycles the row.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CountryFlagHolder;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.List;

public class AdapterConnections extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<CountryFlagHolder> connections;
	private boolean editable;
	private Context context;
	
	public AdapterConnections(Context context, List<CountryFlagHolder> connections, boolean editable) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.connections = connections;
		this.editable = editable;
	}
	
	/**
	 * Also acts as the delete button's click listener, deleting whichever connection it is bound
	 * to at the moment of the click.
	 */
	public class ConnectionViewHolder  implements View.OnClickListener {
		private View view, deleteButton;
		private ImageView icon;
		private TextView value, valueRight;
		private CountryFlagHolder connection;
		
		public View createView() {
			if(view == null)
			{
				view = inflater.inflate(R.layout.layout_settings_value_connection, null);
				initViews();
			}
			return view;
		}
		
		public void bind(CountryFlagHolder connection) {
			// A recycled holder first calls loadFlag for its previous connection on the same icon,
			// and only then does the new connection apply its override.
			if(this.connection != null)
				this.connection.loadFlag(icon);
			this.connection = connection;
			this.connection.applyFlagOverride(icon);
			value.setText(connection.getFlagCode());
			valueRight.setText(connection.getLocaleName());
		}
		
		private void initViews(){
			View valueLeft = view.findViewById(R.id.valueLeft);
			icon = (ImageView)valueLeft.findViewById(R.id.imgValue);
			value = (TextView)valueLeft.findViewById(R.id.txtValue);
			valueRight = (TextView)view.findViewById(R.id.txtValueRight);
			deleteButton = view.findViewById(R.id.btnDelete);
			if(editable)
				deleteButton.setOnClickListener(this);
			else
				deleteButton.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View view) {
			if(view.getId() == deleteButton.getId()) {				
				// The last remaining connection can't be deleted; a short toast says so and the
				// list stays unchanged.
				if(getCount() == 1) {
					Toast.makeText(context, ProgramAccess.getString(R.string.you_cant_remove_last_item), Toast.LENGTH_SHORT).show();
				}
				else
					removeConnection(connection);
			}
		}
	}

	@Override
	public Object getItem(int pos) {
		return getConnectionAt(pos);
	}

	private void removeConnection(CountryFlagHolder connection) {
		// Removes the first element equal to the connection, then redraws the list.
		connections.remove(connection);
		notifyDataSetChanged();		
	}

	@Override
	public int getCount() {
		return connections.size();
	}

	public CountryFlagHolder getConnectionAt(int position) {
		CountryFlagHolder connection = null;
		// Positions at or past the end give null instead of throwing.
		if (connections.size() > position) {
			connection = connections.get(position);
		}
		return connection;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ConnectionViewHolder vh;
		CountryFlagHolder connection = getConnectionAt(position);
		if(convertView == null) {
			vh = new ConnectionViewHolder();
			view = vh.createView();
			view.setTag(vh);
		}
		else {
			vh = (ConnectionViewHolder)convertView.getTag();
			view = convertView;
		}
		vh.bind(connection);
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
