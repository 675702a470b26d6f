/*
 * Saves a String array to one fixed file in the app's data directory with Java serialization and
 * reads it back; each write replaces the file, and a read returns the last written array or null
 * on failure.
 */
package com.quaridex.litetunestree;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

public class SerializableTool implements Serializable {

	private static final long serialVersionUID = 1L;
	private ObjectOutputStream oos = null;
	private ObjectInputStream ois = null;
	private static final String FILEPATH = "/data/data/com.quaridex.litetunestree/";
	public String writeObject(String[] data) {
		String path = null;
		try {
			File file = new File(FILEPATH, "seriali.txt");
			// Taken before opening, so the path is returned even when writing fails.
			path = file.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			// The array is one object, so it comes back through a single readObject call.
			oos.writeObject(data);
			oos.close();
		} catch (FileNotFoundException e) {
			Log.e("FileOutputStream", "找不到文件");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("FileOutputStream", "文件IO输入流出错");
			e.printStackTrace();
		}
		return path;
	}

	public String[] readObject() {
		String[] data = null;
		FileInputStream fis = null;
		try {
			File file = new File(FILEPATH, "seriali.txt");
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			// A file holding anything but a String array throws an uncaught ClassCastException
			// here.
			data = (String[]) ois.readObject();
			ois.close();
		} catch (OptionalDataException e) {
			Log.e("OptionalDataException", "无法读取流中的基本数据或已序列化对象的数据末尾");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e("ClassNotFoundException", "找不到序列化对象的类");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("FileOutputStream", "文件IO输入流出错");
			e.printStackTrace();
		} finally {
			// Also closes the file when reading it failed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null after any caught failure, such as the file not existing yet.
		return data;
	}

}
