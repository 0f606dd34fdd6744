/*
 * Shows a directory browser inside an AlertDialog and hands the chosen file or directory to the
 * caller's Handler. The constructor inflates the layout and wires the listeners before listing the
 * start directory. Every navigation step goes through listSortedFiles: tapping a folder, going up,
 * or creating a folder. That method rewrites the path label, reloads and sorts mFiles, and tells
 * the adapter to redraw. The text of mDir is the shared state, because the up, new-folder and
 * select actions all rebuild the current directory from it.
 */
package me.calvotro.free.imagehunter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ext.BaseTextWatcher;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Directory browser that returns its choice through the handler: tapping a file, or pressing the
 * select button for the current directory, sends a message with what
 * ImageViewActivity.MSG_SAVE_IMAGE and the File as obj, then dismisses.
 */
public class SaveDialog extends AlertDialog {
    private Activity mActivity;
    private Handler mHandler;
    private ListView mList;
    private TextView mDir;
    /**
     * Entries of the shown directory in display order (folders first). It is null when
     * File.listFiles fails, for example on a path that is not a readable directory, and the
     * adapter then shows zero rows.
     */
    private File[] mFiles;
    private Button mFolderAdd;
    private Button mFolderUp;

    /**
     * Asks for a name in a second dialog, creates that folder under the current directory, then
     * relists the directory so the new folder appears in sorted position.
     */
    private final View.OnClickListener folderAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // create view
            View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_filename, null);
            TextView savePath = (TextView)view.findViewById(R.id.save_path);
            final EditText saveFile = (EditText)view.findViewById(R.id.save_file);
            savePath.setText(mDir.getText());
            // create dialog
            final DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The directory is re-read from the label when OK is pressed rather than
                    // captured when the prompt opened.
                    File dir = new File(mDir.getText().toString());
                    File newDir = new File(dir, saveFile.getText().toString());
                    newDir.mkdir();
                    // Relists the parent, not the new folder, so the browser stays in the same
                    // place.
                    listSortedFiles(dir);
                }
            };
            final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.folder_add)
                .setView(view)
                .setPositiveButton(android.R.string.ok, saveClickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
            // forbid illegal characters used in filename
            saveFile.setFilters(new InputFilter[] { FileUtils.FILE_NAME_FILTER });
            // click enter to save
            saveFile.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Reuses the OK path directly. A listener call does not close the dialog
                        // the way a real button press does, so the dismiss that follows is needed.
                        saveClickListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                    // Returning false leaves the key unconsumed, so the EditText still gets its
                    // default handling.
                    return false;
                }
            });
            // listen for text change event
            saveFile.addTextChangedListener(new BaseTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // This only runs on edits made after show(), by which time getButton returns
                    // the real positive button instead of null.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setEnabled(s.length() > 0);
                }
            });
            dialog.show();
        }
    };

    private final View.OnClickListener folderUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getParentFile returns null at the filesystem root, such as "/". There the up button
            // leaves the listing unchanged.
            File file = new File(mDir.getText().toString()).getParentFile();
            if (file != null) {
                listSortedFiles(file);
            }
        }
    };

    private final AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mFiles directly, which stays consistent because the adapter draws
            // rows from the same array.
            File file = mFiles[position];
            if (file.isDirectory()) {
                listSortedFiles(file);
            } else {
                // pass the selected file back to the handler
                Message.obtain(mHandler, ImageViewActivity.MSG_SAVE_IMAGE, file).sendToTarget();
                dismiss();
            }
        }
    };

    private final BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A failed listing leaves mFiles null, so this reports an empty list instead of
            // throwing.
            return mFiles != null ? mFiles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return mFiles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            File file = mFiles[position];
            View view;
            // Recycled row views are reused. Every field below is therefore set on both branches
            // so values from a previous row do not leak through.
            if (convertView == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.item_file, null);
            } else {
                view = convertView;
            }
            ImageView fileIcon = (ImageView)view.findViewById(R.id.file_icon);
            TextView fileName = (TextView)view.findViewById(R.id.file_name);
            TextView fileSize = (TextView)view.findViewById(R.id.file_size);
            TextView lastModified = (TextView)view.findViewById(R.id.last_modified);
            fileIcon.setImageBitmap(FileUtils.getFileIcon(mActivity.getResources(), file));
            fileName.setText(file.getName());
            if (file.isFile()) {
                fileSize.setText(displayFileSize(file.length()));
            } else {
                fileSize.setText("");
            }
            lastModified.setText(DateFormat.format("yyyy/MM/dd hh:mm", file.lastModified()));
            // Hidden entries are drawn at alpha 0x7f (127 of 255, about half opacity). The else
            // branch restores full opacity because the view may be recycled from a hidden row.
            if (file.isHidden()) {
                fileIcon.setAlpha(0x7f);
                fileName.setTextColor(0x7fffffff);
                fileSize.setTextColor(0x7fffffff);
                lastModified.setTextColor(0x7fffffff);
            } else {
                fileIcon.setAlpha(0xff);
                fileName.setTextColor(0xffffffff);
                fileSize.setTextColor(0xffffffff);
                lastModified.setTextColor(0xffffffff);
            }
            return view;
        }
    };

    /**
     * makeDialog must run first, because listSortedFiles writes to mDir and notifies the adapter
     * that makeDialog attaches.
     */
    public SaveDialog(Activity activity, Handler handler, File dir) {
        super(activity);
        mActivity = activity;
        mHandler = handler;
        makeDialog();
        listSortedFiles(dir);
    }

    private void makeDialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_save, null);
        // get views
        mDir = (TextView)view.findViewById(R.id.directory);
        mFolderAdd = (Button)view.findViewById(R.id.folder_add);
        mFolderAdd.setOnClickListener(folderAddClickListener);
        mFolderUp = (Button)view.findViewById(R.id.folder_up);
        mFolderUp.setOnClickListener(folderUpClickListener);
        mList = (ListView)view.findViewById(R.id.list);
        mList.setAdapter(listAdapter);
        mList.setOnItemClickListener(listItemClickListener);
        Button button = (Button)view.findViewById(R.id.button);
        // set title, button and view
        setTitle(R.string.save_image);
        button.setText(R.string.select);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select returns the directory currently shown, rebuilt from the label text,
                // rather than a list entry.
                Message.obtain(mHandler, ImageViewActivity.MSG_SAVE_IMAGE, new File(mDir.getText().toString())).sendToTarget();
                dismiss();
            }
        });
        setView(view);
    }

    private void listSortedFiles(File dir) {
        mDir.setText(dir.getPath());
        mFiles = dir.listFiles();
        if (mFiles != null) {
            // Directories sort before files, and each group is ordered by File.compareTo on the
            // path. For example, folders "x" and "a" with file "b.jpg" list as a, x, b.jpg.
            Arrays.sort(mFiles, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (file1.isDirectory()) { // file1 is directory
                        if (file2.isDirectory()) { // file2 is directory
                            return file1.compareTo(file2);
                        } else { // file2 is file
                            return -1;
                        }
                    } else { // file1 is file
                        if (file2.isDirectory()) { // file2 is directory
                            return 1;
                        } else { // file2 is file
                            return file1.compareTo(file2);
                        }
                    }
                }
            });
        }
        // Called even when the listing failed, so the list empties instead of keeping the previous
        // directory's rows.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Uses binary units, with each threshold a power of 1024. For example, 1023 gives "1023B" and
     * 1536 gives 1536/1024.0 = 1.5, shown as "1.50K". String.format uses the default locale, so
     * the decimal separator can differ.
     */
    private String displayFileSize(long size) {
        String fileSize;
        if (size < 1024) { // lower than 1 KByte
            fileSize = String.format("%dB", size);
        } else if (size < 1048576) { // lower than 1 MByte
            fileSize = String.format("%.02fK", size / 1024.0);
        } else if (size < 1073741824) { // lower than 1 Gbyte
            fileSize = String.format("%.02fM", size / 1048576.0);
        } else { // larger than or equals 1 Gbyte
            fileSize = String.format("%.02fG", size / 1073741824.0);
        }
        return fileSize;
    }
}
