package app.folder.select

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AppUtils
import app.tasks.folders.RootFolderLoader
import app.tree.adapter.NodeFlattener
import com.garrobex.tasksnotes.ui.R

/**
 * A folder picker dialog based on node tree traversal.
 * <P>
 * A dialog which can asynchronously traverse and load a list of folders for selection by the user.
*/
internal class FolderPickerDialog : DialogFragment(), LoaderManager.LoaderCallbacks<NodeFlattener> {
    private lateinit var nodeTreeView: RecyclerView
    lateinit var folderTreeAdapter: SelectFolderAdapter

    /**
     * A callback that is used to communicate back to the owner which folder has been selected.
     */
    @JvmField
    var folderSelectCallback: FolderSelectCallback? = null

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity: FragmentActivity = requireActivity()

        nodeTreeView = LayoutInflater.from(activity).inflate(R.layout.tasksnotesui_select_folder, null) as RecyclerView
        // The adapter reports selections through this local listener built from the dialog.
        val folderSelectHandler = FolderSelectListener(this)

        // Null is passed when no string is stored under SELECTED_FOLDER_KEY.
        folderTreeAdapter = SelectFolderAdapter(
            activity, folderSelectHandler, arguments?.getString("SELECTED_FOLDER_KEY")
        )

        nodeTreeView.apply {
            adapter = folderTreeAdapter
            layoutManager = LinearLayoutManager(activity)
        }

        // loader id of the folder tree
        LoaderManager.getInstance(this).initLoader(8456435, null, this)

        AppUtils.hideKeyboard(activity)

        val title = getString(R.string.tasksnotesui_select_folder)

        val builder = AlertDialog.Builder(activity)
        builder.apply {
            setView(nodeTreeView)
            setTitle(title)
            setNegativeButton(R.string.cancel, null)
        }
        val dialog = builder.create()
        return dialog
    }

    override fun onLoaderReset(loader: Loader<NodeFlattener>) {
        // do nothing
    }

    /**
     * Each finished load replaces the adapter's tree, then refreshes the list so the new nodes
     * show.
     */
    override fun onLoadFinished(loader: Loader<NodeFlattener>, treeHandler: NodeFlattener) {
        folderTreeAdapter.expander = treeHandler
        folderTreeAdapter.refreshNodes()
    }

    /**
     * The loader is built from requireContext() rather than the activity held in onCreateDialog.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<NodeFlattener> {
        val context = requireContext()
        return RootFolderLoader(context)
    }
}
