/*
 * Keeps a list of picture file paths, shows the pictures as a grid of thumbnails, and lets the
 * user add one from the camera (tap) or the gallery (long press) and remove one by long-pressing
 * its thumbnail and confirming. The list lives in photostrings as paths separated by "\n";
 * setscreenfields parses it into photoitems and rebuilds the grid, and savepicture rewrites it,
 * writes any new bitmap to disk, refreshes the grid and hands the new string to the host activity
 * through onselectpictureListener. Camera, gallery, permission and confirmation screens all report
 * back through onActivityResult, keyed by request code. The host activity must implement the
 * listener, and the path, camera target and pending delete index survive recreation through the
 * saved-state bundle.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class pictureFragment extends Fragment {
    /**
     * Host activity, set in onAttach; receives the current path string after every save and on
     * each state save.
     */
    onselectpictureListener listener;
    private boolean cameraexists;
    /**
     * Absolute path of the file created for the last camera capture; the CAMERA_REQUEST result
     * writes the picture there.
     */
    private String photofile;
    /**
     * Index into photoitems of the long-pressed thumbnail awaiting confirmation, taken from the
     * view id; -1 means none.
     */
    private int deleteid;
    ArrayList<String> photoitems;
    /**
     * Paths each followed by "\n"; null or empty means no pictures.
     */
    private String photostrings;
    /**
     * Only read from the arguments or saved state and saved again; nothing else here uses it.
     */
    private int returncast;
    private library lib;
    private ImageButton camera;

    public interface onselectpictureListener {
        void getpicturefile(String pictures);
    }

    public pictureFragment() {
        // Required empty public constructor
        deleteid = -1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the callback; any other activity fails here with a message
        // naming it.
        try {
            listener = (onselectpictureListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onselectpictureListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lib = new library(getActivity().getApplicationContext());
        // On first creation the arguments bundle must be set, since getArguments() is dereferenced
        // without a null check.
        if (savedInstanceState==null) {
            photostrings = getArguments().getString("photofile");
            returncast = getArguments().getInt("returncast");
        } else {
            photostrings = savedInstanceState.getString("photofile");
            returncast = savedInstanceState.getInt("returncast");
            photofile = savedInstanceState.getString("camerafile");
            deleteid = savedInstanceState.getInt("deleteid", -1);
        }
        // Fills photoitems now: a result can arrive before the grid is posted in onCreateView.
        setscreenfields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_picture, container, false);

        camera = view.findViewById(R.id.camera);
        // Tapping is ignored without a camera, and the button is also hidden then.
        cameraexists = lib.cameraexists(getActivity());
        if (!cameraexists) {
            camera.setVisibility(View.GONE);
        }

        if (camera!=null) {
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cameraexists) {
                        return;
                    }
                    getfromcamera();
                    // Records which source the user chose.
                    Globals g = (Globals)getActivity().getApplication();
                    g.addscreenclick("Image_from_Camera");
                }
            });
            camera.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // From API 23 the gallery opens only after the permission activity returns
                    // RESULT_OK under ASK_WRITEGALLERY_PERMISSIONS; older versions open it
                    // directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        Intent i = new Intent(getActivity(), grandpermissions.class);
                        i.putExtra("tipos", DEFINES.ASK_WRITESTORAGE_PERMISSIONS);
                        startActivityForResult(i, DEFINES.ASK_WRITEGALLERY_PERMISSIONS);
                    } else {
                        pickfromgallery();
                    }
                    Globals g = (Globals)getActivity().getApplication();
                    g.addscreenclick("Image_from_Gallery");
                    return true;
                }
            });
        }

        // Posted so it runs after this view is attached and laid out: getView() is still null
        // inside onCreateView, and the cell width uses the measured width of content_camera.
        view.post(new Runnable() {
            public void run() {
                setscreenfields();
            }
        });
        return view;
    }

    /**
     * A missing or absent "savefullsizepic" preference means true, so the camera writes the full
     * picture into a new file; when false the camera returns only a thumbnail, which is saved to
     * that same file later. If no app handles the capture intent, nothing happens.
     */
    private void getfromcamera() {
        boolean savefullsizepic = true;
        // Leer preferencia
        SharedPreferences prefs = getActivity().getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        if (prefs.contains("savefullsizepic")) {
            savefullsizepic = prefs.getBoolean("savefullsizepic", savefullsizepic);
        }

        String sel = getResources().getString(R.string.IDS_GETTHEPICTURE);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photofile = null;
            try {
                // On failure photofile stays null, so after the toast the capture is not started.
                photofile = lib.createnewfile("jpg", Environment.DIRECTORY_PICTURES, "");
            } catch(IOException ex) {
                // Error occurred while creating the File
                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.IDS_CREATEFILEERROR) + "camera.setOnClickListener()", Toast.LENGTH_SHORT);
                toast.show();
            }
            // Continue only if the File was successfully created
            if (photofile != null) {
                if (savefullsizepic) {
                    // Ask the camera to write the full size picture into the file
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri photoURI = FileProvider.getUriForFile(getActivity(),
                                "net.solmelio.feverlog.provider", photofile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    } else {
                        Uri photoURI = Uri.fromFile(photofile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                }
                // Stored even in thumbnail mode, because the thumbnail is compressed into this
                // path when the result arrives.
                this.photofile = photofile.getAbsolutePath();
                startActivityForResult(Intent.createChooser(takePictureIntent, sel), DEFINES.CAMERA_REQUEST);
            }
        }
    }

    private void pickfromgallery() {
        String sel = getResources().getString(R.string.IDS_CHOOSETHEPICTURE);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, sel), DEFINES.GALLERY_REQUEST);
    }
    /**
     * Always rebuilds photoitems from photostrings first; with a null string the list is left
     * empty and the grid is not touched. Parsing stops at the first empty piece, so "a\n\nb"
     * yields only a; the trailing "\n" left by savepicture adds nothing because split drops
     * trailing empty strings.
     */
    private void setscreenfields() {
        View view = getView();
        int i, j;
        int anchocelda, colcount;
        photoitems = new ArrayList<String>();

        if (photostrings==null) return;
        final String[] values = photostrings.split("\n");
        for (i = 0; i<values.length; i++) {
            if (values[i].isEmpty()) break;
            photoitems.add(values[i]);
        }
        // When called from onCreate there is no view yet, so only the list is filled.
        if (view==null) return;

        LinearLayout table = view.findViewById(R.id.tablecontainer);
        TextView hint = view.findViewById(R.id.hint);
        if (photoitems.size()>0) {
            // With pictures present the add button is hidden; the grid and hint take its place.
            camera.setVisibility(View.GONE);
            if (hint!=null) hint.setText(getResources().getString(R.string.IDS_TAPTODELETE));
            if (table!=null) {
                // remove all children there
                table.removeAllViews();

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point p = new Point();
                display.getSize(p);
                // Obtener ancho maximo
                if (p.x > p.y) colcount = 4; else colcount = 3;
                if (photoitems.size()<colcount) colcount = photoitems.size();

                // Cell width is the container width less this fragment's horizontal margins, split
                // across columns: a 1080 px container with 16 px margins on each side and 3
                // columns gives (1080 - 32) / 3 = 349 px.
                ViewGroup.MarginLayoutParams alayoutpar = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                int marginlength = alayoutpar.leftMargin + alayoutpar.rightMargin;
                FrameLayout mainlayout = getActivity().findViewById(R.id.content_camera);
                if (mainlayout!=null) {
                    anchocelda = (mainlayout.getWidth() - marginlength) / colcount;
                } else {
                    anchocelda = (p.x - marginlength) / colcount;
                }


                i = 0;
                // i is shared with the inner loop, which advances it, so each pass builds one row
                // of up to colcount cells until every path is used.
                while ((i<photoitems.size()) && (i<photoitems.size())){
                    // Create the table row
                    TableRow taRow = new TableRow(getActivity());
                    taRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, colcount));

                    // Inner loop to create fields
                    for(j = 0; (j<colcount)&&(i<photoitems.size()); j++, i++) {
                        // Create imageview
                        ImageView field = new ImageView(getActivity());
                        // Set parameters for padding to background margin
                        field.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                        field.setPadding(5,5,5,5);

                        // A missing file still gets an empty cell; only an out-of-memory decode
                        // drops the cell.
                        boolean ok = true;
                        File file = new File(photoitems.get(i));
                        if (file.exists()) {
                            try {
                                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                field.setImageBitmap(bmp);
                            } catch(OutOfMemoryError ex) {
                                ok = false;
                                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.ERR_OUTOFMEMORY), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                        if (ok) {
                            field.getLayoutParams().width = anchocelda;
                            field.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            field.setAdjustViewBounds(true);
                            // The id is the index into photoitems. A dropped cell still advances
                            // i, so later ids stay matched to their paths.
                            field.setId(i);
                            // Asks for confirmation in DialogActivity; the answer comes back under
                            // CONFIRM_DELETE together with deleteid.
                            field.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        deleteid = v.getId();
                                        Intent dlgint = new Intent(getActivity(), DialogActivity.class);
                                        dlgint.putExtra("dlgtitle", R.string.IDS_DELETETITLE);
                                        dlgint.putExtra("dlgtext", R.string.IDS_CONFIRMPICDELETE);
                                        dlgint.putExtra("dlgtype", 1);
                                        dlgint.putExtra("icon", android.R.drawable.ic_delete);
                                        startActivityForResult(dlgint, DEFINES.CONFIRM_DELETE);
                                        return true;
                                    }
                            });
                            taRow.addView(field);
                        }
                    }
                    // Add row to the table
                    table.addView(taRow);
                }
            }
        } else {
            // With no pictures the add button and the tap-to-add hint return and the grid is
            // cleared.
            camera.setVisibility(View.VISIBLE);
            if (hint!=null) hint.setText(getResources().getString(R.string.IDS_TAPTOADD));
            if (table!=null) {
                // remove all children there
                table.removeAllViews();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The host gets the current list on each state save as well as after each change.
        listener.getpicturefile(photostrings);
        outState.putString("photofile", photostrings);
        outState.putInt("returncast", returncast);
        // The camera's target file and the photo asked about, for a result that arrives after
        // recreation.
        outState.putString("camerafile", photofile);
        outState.putInt("deleteid", deleteid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean ok;
        Uri selectedpicture;

        switch(requestCode) {
            case DEFINES.CONFIRM_DELETE:                   // Borrar foto obtenida por camara
                // The dialog returns "1" to confirm; other numbers are ignored, and a non-numeric
                // value would throw NumberFormatException.
                String res = data != null ? data.getStringExtra("retvalue") : null;
                if (res!=null) {
                    ok = (Integer.parseInt(res) == 1);
                    if (ok) {
                        if (deleteid>=0) {
                            // Passing null and false only drops the path from the list; the file
                            // on disk is left in place.
                            savepicture(null, photoitems.get(deleteid), false);
                        }
                    }
                }
                break;
            case DEFINES.ASK_WRITEGALLERY_PERMISSIONS:
                if (resultCode==Activity.RESULT_OK) {
                    pickfromgallery();
                }
                break;
            case DEFINES.ASK_WRITECAMERA_PERMISSIONS:
                if (resultCode==Activity.RESULT_OK) {
                    getfromcamera();
                }
                break;
            case DEFINES.GALLERY_REQUEST:                   // Obtener foto de galería
                // Cancelling returns early; any other code that is not RESULT_OK falls through to
                // the break.
                if (resultCode==Activity.RESULT_CANCELED) return;
                if (resultCode==Activity.RESULT_OK) {
                    selectedpicture = data.getData();
                    if (selectedpicture!=null) {
                        try {
                            // The picked picture is decoded, scaled down to about screen size, and
                            // saved as a new JPEG copy, so the list never points at the gallery's
                            // own file. Any failure is printed and the pick is dropped.
                            Bitmap bmp = fixbitmap(getActivity(), selectedpicture, null);
                            if (bmp!=null) {
                                File fileselected = lib.createnewfile("jpg", Environment.DIRECTORY_PICTURES, "");
                                if (fileselected!=null) {
                                    savepicture(bmp, fileselected.getAbsolutePath(), true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case DEFINES.CAMERA_REQUEST:                   // Foto obtenida por camara
                if (resultCode==Activity.RESULT_CANCELED) return;
                if (resultCode!=Activity.RESULT_OK) return;
                Bitmap bmp;
                // When the camera wrote the full picture to EXTRA_OUTPUT it returns no extras, so
                // the file is read back, scaled to the screen and written over itself; otherwise
                // the thumbnail in the "data" extra is saved to the prepared path.
                if ((data==null)||(data.getExtras()==null)) {
                    // Full size camera
                    try {
                        selectedpicture = Uri.fromFile(new File(this.photofile));
                        if (selectedpicture != null) {
                            // Passing photofile makes fixbitmap decode this path directly instead
                            // of the path looked up from the Uri.
                            bmp = fixbitmap(getActivity(), selectedpicture, photofile);
                            if (bmp != null) {
                                savepicture(bmp, photofile, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Thumbnail returned by the camera
                    try {
                        bmp = (Bitmap)data.getExtras().get("data");
                        if (bmp!=null) {
                            savepicture(bmp, photofile, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds photostrings from photoitems. With add, the file is appended and every entry kept;
     * without add, every entry equal to file is left out, duplicates included. For example a, b, c
     * with b removed gives "a\nc\n". photoitems itself is not shrunk here; setscreenfields
     * re-parses the string. Write errors are swallowed, but the path is still listed and reported.
     */
    private void savepicture(Bitmap bitmap, String file, boolean add){
        int j;
        FileOutputStream fOut;
        photostrings = "";
        if (add) {
            // Add
            photoitems.add(file);
        }

        for (j=0; j<photoitems.size(); j++) {
            if ((add)||(!photoitems.get(j).equals(file))) {
                photostrings += photoitems.get(j);
                photostrings += "\n";
            }
        }

        if (bitmap!=null) {
            try {
                // Save bitmap to file
                fOut = new FileOutputStream(file);
                // Saved as JPEG at quality 100 over whatever the path held.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e1) {
            }
        }
        setscreenfields();
        listener.getpicturefile(photostrings);
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels with inSampleSize set to the
     * larger image-to-screen ratio rounded to the nearest integer. For a 4000x3000 picture on a
     * 1080x1920 screen the ratios are 3.70 and 1.56, so the sample size is 4 and about 1000x750 is
     * decoded. Ratios below 1.5 round to 1, so the full size is decoded. Returns null when the
     * file cannot be opened.
     */
    private Bitmap fixbitmap(Context c, Uri uri, String photofile) {
        Bitmap retval;
        String realPath;

        try {
            // An empty path from a failed lookup makes the FileInputStream below throw
            // FileNotFoundException, so a gallery pick without a _data column is dropped. Camera
            // results pass photofile and never open this file.
            realPath = getRealPathFromURI(c, uri);
            File file = new File(realPath);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            if (photofile==null) {
                BitmapFactory.decodeStream(new FileInputStream(file), null, o);
            } else {
                BitmapFactory.decodeFile(photofile, o);
            }

            int width_tmp = o.outWidth, height_tmp = o.outHeight;

            int max_width, max_height;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            max_width= p.x;
            max_height = p.y;

            int IntergerScale;
            if (width_tmp <= max_width && height_tmp <= max_height) {
                IntergerScale = 1;
            } else {
                double sx = width_tmp * 1.0 / max_width;
                double sy = height_tmp * 1.0 / max_height;
                double scale = (sx > sy ? sx : sy);
                // BitmapFactory rounds inSampleSize down to a power of two, so a rounded ratio of
                // 3 samples by 2.
                IntergerScale = (int)(0.5 + scale);
            }

            // The bitmap will be returned to you in memory
            if (IntergerScale == 1) {
                if (photofile==null) {
                    retval = BitmapFactory.decodeStream(new FileInputStream(file));
                } else {
                    retval = BitmapFactory.decodeFile(photofile);
                }
            } else {
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = IntergerScale;
                if (photofile==null) {
                    retval = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
                } else {
                    retval = BitmapFactory.decodeFile(photofile, o2);
                }
            }
            return retval;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Get a file path from a Uri by reading the _data column of the
     * content provider. Returns an empty string on failure.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        String res;
        Cursor cursor = null;
        try {
            String[] column = { MediaStore.Images.Media.DATA };
            // A null cursor, a missing column or an empty result all throw here or below and end
            // in the empty string.
            cursor = context.getContentResolver().query(uri, column, null, null,
                    null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (Exception e) {
            res = "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }
}
