/*
 * Keeps a per-shop UUID in a text file on external storage and mirrors it in SharedData.
 * fileOutput writes the UUID already held in SharedData to the file, first creating and storing a
 * new one if SharedData has none. fileInput reads the file's first line back into SharedData. Both
 * methods build the same path from shopId, so an object with a different shopId will not find the
 * file another one wrote.
 */
package com.zenlanex.chain.tac03449.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

/*
    uuidを保存するLocalFileを活用する
 */
public class LocalFileUtil {
    String shopId;

    public LocalFileUtil(String shopId) {
        this.shopId = shopId;
    }

    /**
     * One file per shopId under a fixed "couponapp" folder on external storage, e.g. shopId "12"
     * gives .../couponapp/zenlanex_12.txt.
     */
    private String getLocalFileFullPath() {
        return Environment.getExternalStorageDirectory() + File.separator + "couponapp" + File.separator + "zenlanex_" + shopId + ".txt";
    }

    public boolean isExistLocalFile(){
        File file = new File(getLocalFileFullPath());
        return file.exists();
    }

    public String fileOutput(Context ctx) {
        String uuid = "";
        File txtFile = new File(getLocalFileFullPath());
        // mkdir creates only the couponapp folder, not any missing folders above it, and its
        // result is not checked.
        txtFile.getParentFile().mkdir();
        try {
            // The file is opened for appending, so text already in it stays and the UUID is
            // written after it.
            FileOutputStream fileOutputStream = new FileOutputStream(txtFile, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

            // SharedData wins: a random UUID is made and stored only when SharedData holds
            // nothing.
            if ("".equals(SharedData.getUUID(ctx))) {
                uuid = UUID.randomUUID().toString();
                SharedData.setUUID(ctx, uuid);
            } else {
                uuid = SharedData.getUUID(ctx);
            }
            bufferedWriter.write(uuid);

            bufferedWriter.flush();
            bufferedWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exceptions are printed and swallowed, so a UUID can still be returned when only the file
        // write failed.
        return uuid;
    }

    public String fileInput(Context ctx) {
        String uuid = "";
        try {
            // If the file cannot be opened, the catch leaves uuid as "" and leaves SharedData
            // untouched.
            FileInputStream fileInputStream = new FileInputStream(new File(getLocalFileFullPath()));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            uuid = bufferedReader.readLine();
            bufferedReader.close();
            // A missing (empty file) or empty first line is replaced by a fresh random UUID, which
            // is also stored.
            if(uuid == null || "".equals(uuid)){
                uuid = UUID.randomUUID().toString();
            }
            SharedData.setUUID(ctx, uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

}
