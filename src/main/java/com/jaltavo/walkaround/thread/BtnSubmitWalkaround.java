/*
 * Validates and submits a finished walkaround on a worker thread. run() reads the general
 * checklist if one was set, and otherwise the plant list. Each item valued "0" adds one to the
 * walkaround's defect count. The scan stops at the first item still unanswered. When every item is
 * answered, it stamps the completion time and saves the walkaround to local SQLite. It then sends
 * the header row, the item rows, the photos and the signature either to MySQL through MysqlManager
 * or through DBManager, as config.isMysql() decides. The outcome goes back to the caller's Handler
 * as message code 5, 6 or 7.
 */
package com.jaltavo.walkaround.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.handlers.MysqlManager;
import com.jaltavo.walkaround.handlers.UIHandler;
import com.jaltavo.walkaround.table.ParamsTable;
import com.jaltavo.walkaround.table.WalkaroundChecklistItems;
import com.jaltavo.walkaround.table.WalkaroundPlantChecklistItems;
import com.jaltavo.walkaround.table.WalkaroundTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BtnSubmitWalkaround extends Thread {
	private Context context;
	private Handler handler;
	private UIHandler uiHandler;
	/**
	 * When non-null this list wins over plantlist in every branch of run, so setting both sends
	 * only the checklist.
	 */
	public List<WalkaroundChecklistItems> checklist;
	public List<WalkaroundPlantChecklistItems> plantlist;
	/**
	 * Shared with the caller and changed in place: run adds to its defect count and sets its
	 * completion date.
	 */
	private WalkaroundTable walkaround;
	private DBManager db;
    /**
     * True only if every item scanned has a value other than "" and "-1"; run resets it to true
     * each time.
     */
    private boolean actioned;

	private List<String> fileList = new ArrayList<String>();
	private ParamsTable config;

	public BtnSubmitWalkaround(Context context, Handler handler, UIHandler uiHandler, WalkaroundTable walkaround, ParamsTable config) {
		this.context = context;
		this.handler = handler;
		this.uiHandler = uiHandler;
		this.walkaround = walkaround;
		this.config = config;
        this.db = new DBManager(context);
	}

	public void setPlantList(List<WalkaroundPlantChecklistItems> plantlist){
		this.plantlist = plantlist;
	}

	public void setChecklist(List<WalkaroundChecklistItems> checklist){
		this.checklist = checklist;
	}
	/**
	 * Replaces fileList with the names of the entries directly inside f. If f is not a readable
	 * directory, listFiles gives null and the length check throws after the clear, so fileList is
	 * left empty.
	 */
	private void listDir(File f) {
		try {
			File[] files = f.listFiles();
			fileList.clear();
			if (files.length > 0) {
				for (File file : files) {
					fileList.add(file.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
        // Starts from true so that only an unanswered item can block the submit.
        actioned = true;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		if (checklist != null){
			for (int i = 0; i < checklist.size(); i++){
				// "" or "-1" marks an unanswered item. Breaking here blocks the submit, but
				// defects counted for earlier items stay added to the walkaround. For example,
				// values "2", "0", "-1" add one defect and then end with message 6.
				if (checklist.get(i).getItemValue().equals("") || checklist.get(i).getItemValue().equals("-1")){
                    actioned = false;
                    break;
				}
				// Each "0" counts as one defect, so "0", "2", "0" raise the count by 2. The count
				// adds to the walkaround's existing value rather than replacing it.
				if (checklist.get(i).getItemValue().equals("0")){
					walkaround.setDefects(walkaround.getDefects() + 1);
				}
			}
		} else {
			// Same scan as above for plant items; it is reached whenever no checklist was set.
			for (int i = 0; i < plantlist.size(); i++){
				if (plantlist.get(i).getItemValue().equals("") || plantlist.get(i).getItemValue().equals("-1")){
                    actioned = false;
                    break;
				}
				if (plantlist.get(i).getItemValue().equals("0")){
					walkaround.setDefects(walkaround.getDefects() + 1);
				}
			}
		}

        if (actioned) {
            // Whether the server took the WALKAROUND row: what 7 instead of 5 keeps the walkaround.
            boolean sent;
            // Picks the transport. Both branches first save the completed walkaround locally.
            if (config.isMysql()) {
                //send to mysql db
                walkaround.setCompleteDate(dateFormat.format(new Date()));
                db.sqlite().updateWalkaround(walkaround);
                MysqlManager mysql = new MysqlManager(config);

                // This parameterised 16-column insert alone decides sent. The item rows, images
                // and signature below are sent whatever it returns, and their results are not
                // checked.
                sent = mysql.update("INSERT INTO WALKAROUND (WALKID, VEHICLEREG, DRIVER_NAME, ODOMETER, WALKDATE, COMPLETEDATE, PDA_IMEI, DEFECTS, LONDITUDE, LATITUDE, ASSETNO, FULLADDRESS, TRAILER_NO, NOTES,RECTIFIED, DAMAGE) VALUES (" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        walkaround.getWalkid(),
                        walkaround.getVehicle_no(),
                        walkaround.getDriver_name(),
                        walkaround.getOdometer(),
                        walkaround.getWalkdate(),
                        dateFormat.format(new Date()),
                        walkaround.getPda_imei(),
                        walkaround.getDefects(),
                        walkaround.getLongitude(),
                        walkaround.getLatitude(),
                        walkaround.getAssetno(),
                        walkaround.getAddress(),
                        walkaround.getTrailer_no(),
                        walkaround.getNotes(),
                        walkaround.getRectified(),
                        walkaround.getDamage()
                );

                if (checklist != null){
                    for (int i = 0; i < checklist.size(); i++){
                        String value = checklist.get(i).getItemValue();
                        // Maps item codes to labels: "0" becomes FAIL, "1" ADVISORY, "2" or "3"
                        // PASS and "4" N/A. Any other value is stored unchanged.
                        if (value.equals("0")) {
                            value = "FAIL";
                        } else if (value.equals("1")) {
                            value = "ADVISORY";
                        } else if (value.equals("2") || value.equals("3")) {
                            value = "PASS";
                        } else if (value.equals("4")) {
                            value = "N/A";
                        }

                        String itemName = checklist.get(i).getItemname();

                        // Strips straight and curly apostrophes, then every Unicode punctuation,
                        // mark and symbol character. For example, "Driver's seat & belts" becomes
                        // "Drivers seat  belts", with the spaces kept.
                        itemName = itemName.replaceAll("'", "");
                        itemName = itemName.replaceAll("’", "");
                        itemName = itemName.replaceAll("\\p{P}|\\p{M}|\\p{S}", "");

                        //Upload item row
                        mysql.update("INSERT INTO WALKITEMS (WALKID, ITEMID, ITEMNAME, ITEMVALUE, ITEMCOMMENT) VALUES (?, ?, ?, ?, ?)",
                                walkaround.getWalkid(), checklist.get(i).getItemid(), itemName, value, checklist.get(i).getItemNote());

                        //Upload Item Images
                        if (checklist.get(i).getItemImage() != null) {
                            //Uploading image to database
                            Bitmap bmp = BitmapFactory.decodeByteArray(checklist.get(i).getItemImage(), 0, checklist.get(i).getItemImage().length);
                            // The stored image bytes are decoded and re-encoded as JPEG at quality
                            // 50 before upload.
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                            byte[] byte_arr = stream.toByteArray();
                            // Named from walk and item ids, so walkid 42 and item 7 give
                            // "42_7.jpg".
                            String imageName = walkaround.getWalkid() + "_" + checklist.get(i).getItemid() + ".jpg";
                            // Only the image bytes are a parameter. The name and ids are written
                            // into the SQL text, which targets the WALKITEMS row inserted just
                            // above.
                            String imageQry = "UPDATE WALKITEMS SET IMAGE = ?, IMAGE_NAME = '" + imageName + "' WHERE WALKID = " + walkaround.getWalkid() + " AND ITEMID = " + " " + checklist.get(i).getItemid();
                            mysql.insertImage(imageQry, byte_arr);
                        }
                    }
                } else {
                    // Mirrors the checklist loop for plant items, with the same value mapping,
                    // name stripping and image upload.
                    for (int i = 0; i < plantlist.size(); i++) {
                        String value = plantlist.get(i).getItemValue();
                        if (value.equals("0")) {
                            value = "FAIL";
                        } else if (value.equals("1")) {
                            value = "ADVISORY";
                        } else if (value.equals("2") || value.equals("3")) {
                            value = "PASS";
                        } else if (value.equals("4")) {
                            value = "N/A";
                        }

                        String itemName = plantlist.get(i).getItemname();

                        itemName = itemName.replaceAll("'", "");
                        itemName = itemName.replaceAll("’", "");
                        itemName = itemName.replaceAll("\\p{P}|\\p{M}|\\p{S}", "");

                        //Upload item row
                        mysql.update("INSERT INTO WALKITEMS (WALKID, ITEMID, ITEMNAME, ITEMVALUE, ITEMCOMMENT) VALUES (?, ?, ?, ?, ?)",
                                walkaround.getWalkid(), plantlist.get(i).getItemid(), itemName, value, plantlist.get(i).getItemNote());

                        //Upload Item Images
                        if (plantlist.get(i).getItemImage() != null) {
                            //Uploading image to database
                            Bitmap bmp = BitmapFactory.decodeByteArray(plantlist.get(i).getItemImage(), 0, plantlist.get(i).getItemImage().length);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                            byte[] byte_arr = stream.toByteArray();
                            String imageName = walkaround.getWalkid() + "_" + plantlist.get(i).getItemid() + ".jpg";
                            String imageQry = "UPDATE WALKITEMS SET IMAGE = ?, IMAGE_NAME = '" + imageName + "' WHERE WALKID = " + walkaround.getWalkid() + " AND ITEMID = " + plantlist.get(i).getItemid();
                            mysql.insertImage(imageQry, byte_arr);
                        }
                    }
                }

                // The signature goes last and also flags the header row with UPDATED = 1, after
                // all item rows have been sent.
                mysql.insertImage("UPDATE WALKAROUND SET DSIG = ?, UPDATED = 1 WHERE WALKID="+walkaround.getWalkid(), walkaround.getDsig());
                mysql.close();
            } else {
                //send through DBManager
                walkaround.setCompleteDate(dateFormat.format(new Date()));
                db.sqlite().updateWalkaround(walkaround);

                // Builds a literal 12-column insert with string fields passed through
                // DBManager.escape. sent is true when query returns any Document, null meaning
                // failure.
                sent = db.query("INSERT INTO WALKAROUND (WALKID, VEHICLEREG, DRIVER_NAME, ODOMETER, WALKDATE, COMPLETEDATE, PDA_IMEI, DEFECTS, LONDITUDE, LATITUDE, ASSETNO, FULLADDRESS) VALUES (" +
                        walkaround.getWalkid() + ", '" +
                        DBManager.escape(walkaround.getVehicle_no()) + "', '" +
                        DBManager.escape(walkaround.getDriver_name()) + "', '" +
                        DBManager.escape(walkaround.getOdometer()) + "', '" +
                        DBManager.escape(walkaround.getWalkdate()) + "', '" +
                        DBManager.escape(walkaround.getCompleteDate()) + "', '" +
                        DBManager.escape(walkaround.getPda_imei()) + "', " +
                        walkaround.getDefects() + ", '" +
                        DBManager.escape(walkaround.getLongitude()) + "', '" +
                        DBManager.escape(walkaround.getLatitude()) + "', '" +
                        DBManager.escape(walkaround.getAssetno()) + "', '" +
                        DBManager.escape(walkaround.getAddress()) + "')") != null;

                // All item inserts are joined into one string of ";"-ended statements and sent in
                // a single query call. Only checklist items are added, so on the plant-list path
                // the string stays empty.
                StringBuilder itemQry = new StringBuilder();

                if (checklist != null) {
                    for (int i = 0; i < checklist.size(); i++) {
                        System.out.println(checklist.get(i).getItemname() + " : " + checklist.get(i).getItemValue());
                        String value = checklist.get(i).getItemValue();
                        if (value.equals("0")) {
                            value = "FAIL";
                        } else if (value.equals("1")) {
                            value = "ADVISORY";
                        } else if (value.equals("2") || value.equals("3")) {
                            value = "PASS";
                        } else if (value.equals("4")) {
                            value = "N/A";
                        }

                        itemQry.append("INSERT INTO WALKITEMS (WALKID, ITEMID, ITEMNAME, ITEMVALUE, ITEMCOMMENT) VALUES (");
                        itemQry.append(walkaround.getWalkid());
                        itemQry.append(", ");
                        itemQry.append(checklist.get(i).getItemid());
                        itemQry.append(", '");
                        itemQry.append(DBManager.escape(checklist.get(i).getItemname()));
                        itemQry.append("', '");
                        itemQry.append(value);
                        itemQry.append("', '");
                        itemQry.append(DBManager.escape(checklist.get(i).getItemNote()));
                        itemQry.append("');");
                    }
                }
                // The result of the batched item insert is not checked.
                db.query(itemQry.toString());
                if (checklist != null) {
                    for (int i = 0; i < checklist.size(); i++) {
                        // Photos go one item per call through sendItemPhoto, after the item rows
                        // exist.
                        db.sendItemPhoto(checklist.get(i));
                    }
                }
                // The signature is sent with null as the second argument and the walkaround's DSIG
                // bytes as the third.
                db.sendCsigDsig(walkaround.getWalkid(), null, walkaround.getDsig());
            }
            // Code 5 means the header row was accepted and 7 means it was not. Code 6 below means
            // some item was unanswered.
            Message message = handler.obtainMessage(sent ? 5 : 7);
            handler.sendMessage(message);
        } else {
            Message message = handler.obtainMessage(6);
            handler.sendMessage(message);
        }




	}

}
