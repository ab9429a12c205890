/*
 * Binds a list of Folder records to RecyclerView rows that show each folder's name and a total
 * label, and tracks which rows are selected. The selection lives in a SparseBooleanArray keyed by
 * adapter position. The owning screen writes to it and then asks the adapter to rebind, and
 * onBindViewHolder paints a highlight on each selected row.
 */
package app.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.models.Folder;

import java.util.ArrayList;
import java.util.List;

import saxyhdvideoplayer.saxyhdvideoplayer.R;

public class FolderAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Folder> folders;
    /**
     * FoldersFragment only ever stores true here and deletes a position when it is unselected, so
     * size() equals the number of selected rows.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    public FolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderHolder = (FolderViewHolder) holder;
        Folder folder = folders.get(position);

        folderHolder.nameView.setText(folder.name);
        folderHolder.totalView.setText(context.getString(R.string.total) + " " + folder.getTotalText());

        // Both branches set a background because holders are reused; without the else branch, a
        // recycled row would keep the highlight of the position it showed before.
        if (selectedItems.get(position, false))
            folderHolder.layout.setBackgroundResource(R.drawable.selected_item);
        else
            folderHolder.layout.setBackgroundResource(R.color.colorWhite);
    }

    static public class FolderViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public TextView nameView;
        public TextView totalView;

        public FolderViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.folder_item_layout);
            nameView = itemView.findViewById(R.id.tv_folder_name);
            totalView = itemView.findViewById(R.id.tv_total_videos);
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the list comes out in ascending position order:
     * selecting row 4 and then row 1 yields [1, 4].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++)
            positions.add(selectedItems.keyAt(i));
        return positions;
    }

}
