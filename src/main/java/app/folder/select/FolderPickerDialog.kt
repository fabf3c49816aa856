package app.folder.select

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.folders.RootFolderLoader
import app.tree.adapter.NodeFlattener
import com.garrobex.tasksnotes.ui.R
import e.b.a.g_2
import e.k.a.b_2

/**
 * A folder picker dialog based on node tree traversal.
 * <P>
 * A dialog which can asynchronously traverse and load a list of folders for selection by the user.
*/
internal class FolderPickerDialog : b_2(), LoaderManager.a<NodeFlattener> {
    private lateinit var nodeTreeView: RecyclerView
    private lateinit var folderTreeAdapter: SelectFolderAdapter

    /**
     * A callback that is used to communicate back to the owner which folder has been selected.
     */
    private var folderSelectHandler: FolderSelectCallback? = null

    @SuppressLint("InflateParams")
    override fun R0(savedInstanceState: Bundle?): Dialog {
        val activity: FragmentActivity = D0()

        nodeTreeView = LayoutInflater.from(activity).inflate(R.layout.tasksnotesui_select_folder, null) as RecyclerView
        // The adapter reports selections through this local listener built from the dialog.
        val folderSelectHandler = FolderSelectListener(this)

        // Null is passed when no string is stored under SELECTED_FOLDER_KEY.
        folderTreeAdapter = SelectFolderAdapter(
            activity, folderSelectHandler, h?.getString("SELECTED_FOLDER_KEY")
        )

        nodeTreeView.apply {
            adapter = folderTreeAdapter
            layoutManager = LinearLayoutManager(activity)
        }

        // loader id of the folder tree
        LoaderManager.c(this).d(8456435, null, this)

        e.u.a.m(activity)

        val title = H(R.string.tasksnotesui_select_folder)

        val builder = g_2.a(activity)
        builder.apply {
            a.t = nodeTreeView
            a.e = title
            c(R.string.cancel, null)
        }
        val dialog = builder.a()
        return dialog
    }

    override fun E(loader: e.n.b.c<NodeFlattener>) {
        // do nothing
    }

    /**
     * Each finished load replaces the adapter's tree, then refreshes the list so the new nodes
     * show.
     */
    override fun A(loader: e.n.b.c<NodeFlattener>, treeHandler: NodeFlattener) {
        folderTreeAdapter.expander = treeHandler
        folderTreeAdapter.refreshNodes()
    }

    /**
     * The loader is built from E0() rather than the activity held in R0.
     */
    override fun C(id: Int, args: Bundle?): e.n.b.c<NodeFlattener> {
        val context = E0()
        return RootFolderLoader(context)
    }
}
