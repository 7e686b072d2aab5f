/*
 * Copies bundled assets to the file system and reads asset text, through one shared instance bound
 * to the application's asset manager. copy recurses: an asset path that lists children is treated
 * as a directory and mirrored with mkdirs, and an empty listing is treated as a single file and
 * streamed in 1 KB chunks. open and readStream split what readText does in one call, so a caller
 * can open an asset and hand the stream on. Failures are printed and turned into false or null
 * rather than thrown.
 */
package com.brivolia.touchretouch.support;

import android.content.Context;
import android.content.res.AssetManager;

import app.util.FileUtil;

import com.brivolia.touchretouch.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtil {
	/**
	 * Read once at class load, and the instance field below calls getAssets on it, so
	 * MyApplication.appContext must be set before this class is first used.
	 */
	private static final Context appContext =MyApplication.appContext;
	public static final AssetUtil instance=new AssetUtil();
	private  AssetManager assets=appContext.getAssets();

	private AssetUtil() {

	}

	public boolean copy(String assetDirPath, String destDirPath, boolean overwrite) {
		boolean ret = false;
		try {
			String[] fileList = assets.list(assetDirPath);
			if (fileList.length>0) {
				File outFile = new File(destDirPath);
				outFile.mkdirs();
				for (String file : fileList) {
					// Each child's result overwrites ret, so a directory's return value is that of
					// the last child copied; copy("fonts", dest + "/fonts", …) with a.ttf and
					// b.ttf writes dest/fonts/a.ttf and dest/fonts/b.ttf.
					ret = copy(assetDirPath + "/" + file, destDirPath + "/" + file, overwrite);
				}
			} else {
				File oFile = new File(destDirPath);
				// An existing destination file is kept and reported as success unless overwrite is
				// set, in which case it is deleted first.
				if(oFile.exists()){
					if(overwrite){
						oFile.delete();
					}else{
						return true;
					}
				}

				InputStream is= appContext.getAssets().open(assetDirPath);
				try {
					FileOutputStream fos = new FileOutputStream(FileUtil.ensureFile(destDirPath));
					try {
						byte[] buffer = new byte[1024];
						int byteCount = 0;
						while ((byteCount = is.read(buffer)) != -1) {
							fos.write(buffer, 0, byteCount);
						}
						fos.flush();
					} finally {
						fos.close();
					}
				} finally {
					is.close();
				}
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	 public InputStream open(String fileName){
		 InputStream is=null;
		 try {
			 is=assets.open(fileName);
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 return is;
	 }

	public String readStream(InputStream is) {
		if(null==is){
			return null;
		}
		InputStreamReader isr=null;
		BufferedReader reader=null;
		String line;
		StringBuilder stringBuilder=null;
		try {
			isr=new InputStreamReader(is);
			reader=new BufferedReader(isr);
			stringBuilder=new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, gets a trailing newline, so the text "a\nb" comes
				// back as "a\nb\n".
				stringBuilder.append(line+"\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch(NullPointerException e){
			e.printStackTrace();
		} finally {
			if(null!=reader){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null!=isr){
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return stringBuilder.toString();
	}

	public String readText(String file) {
		AssetManager am=MyApplication.appContext.getAssets();
		String text=null;
		try {
			text=readStream(am.open(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}
}
