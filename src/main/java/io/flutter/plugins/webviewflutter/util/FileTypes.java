/*
 * Guesses an image format from a file's first bytes. It writes them as uppercase hex and compares
 * them with hex prefixes that a static block loads into two maps. getType walks the one-prefix map
 * first and then PCX's list of prefixes, returning the matching enum's lowercase name. checkType
 * tests one chosen type. Both match when either string starts with the other.
 */
package io.flutter.plugins.webviewflutter.util;

import androidx.collection.ArrayMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class FileTypes {
	private static final Map<FileTypeName,String> FILE_TYPE_MAP = new ArrayMap<>();
	private static final Map<FileTypeName,String[]> FILE_TYPE_MAP_LIST = new ArrayMap<>();
	
	private FileTypes(){
    
  }
	
	/**
	 * Writes each byte as two lowercase hex digits, zero-padded, e.g. byte 10 gives "0a" and byte
	 * -1 gives "ff"; callers uppercase the result.
	 */
	private static String bytesToHexString(byte[] src){
		StringBuilder builder = new StringBuilder();
        for (byte value : src) {
            String hv = Integer.toHexString(value & 0xFF);
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }
    
	public static boolean checkType(FileTypeName fileTypeName, File file){
		boolean flag = false;
		try (FileInputStream fis = new FileInputStream(file)) {
			// Reads up to 10 bytes; the hex always covers the whole buffer, so bytes past the end
			// of a short file appear as "00".
			byte[] b = new byte[10];
			int read = fis.read(b, 0, b.length);
			if (read != -1) {
				String hex = bytesToHexString(b).toUpperCase();
				String type = FILE_TYPE_MAP.get(fileTypeName);
				flag = hex.startsWith(type) || type.startsWith(hex);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public static String getType(File file){
		// "-1" is returned when no prefix matches, the file is empty, or opening or reading fails.
		String type = "-1";
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] b = new byte[12];
            int read = fis.read(b, 0, b.length);
            if (read != -1) {
                String hex = bytesToHexString(b).toUpperCase();

				for(Map.Entry<FileTypeName, String> entry : FILE_TYPE_MAP.entrySet()){
					if(judgeIsType(hex, entry.getValue())){
						return entry.getKey().toString();
					}
				}

				/*pcx文件处理*/
				for(Map.Entry<FileTypeName, String[]> entry : FILE_TYPE_MAP_LIST.entrySet()){
					if(judgeIsType(hex, entry.getValue())){
						return entry.getKey().toString();
					}
				}
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
		return type;
	}

	/**
	 * fileName here holds the file's hex header, not a name; any one type that is a prefix of it,
	 * or has it as a prefix, is enough.
	 */
	private static boolean judgeIsType(String fileName, String... types){
		for(String type : types){
			if(type.startsWith(fileName) || fileName.startsWith(type)){
				return true;
			}
		}
		return false;
	}

	private static void initAllFileType() {
	  FILE_TYPE_MAP.put(FileTypeName.JPG, "FFD8FF");
	  FILE_TYPE_MAP.put(FileTypeName.PNG, "89504E47");
	  FILE_TYPE_MAP.put(FileTypeName.GIF, "47494638");
	  FILE_TYPE_MAP.put(FileTypeName.TIFF, "49492A00");
	  FILE_TYPE_MAP.put(FileTypeName.ICO, "00000100");
	  FILE_TYPE_MAP.put(FileTypeName.BMP, "424D");
	  FILE_TYPE_MAP.put(FileTypeName.XRGB, "01DA01010003");
	  FILE_TYPE_MAP.put(FileTypeName.WEBP, "52494646");
    
	  /*pcx文件*/
	  FILE_TYPE_MAP_LIST.put(FileTypeName.PCX, new String[]{"0A020101", "0A030101", "0A050101"});
	}

  static{
    // Fills both maps once, when the class is loaded, so every lookup sees them complete.
    initAllFileType();
  }

	public enum FileTypeName{
		JPG("jpg"),PNG("png"),GIF("gif"),TIFF("tiff"),ICO("ico"),BMP("bmp"),XRGB("rgb"),PCX("pcx"),WEBP("webp");

		/**
		 * Lowercase name that toString, and therefore getType, reports.
		 */
		private String fileTypeName = null;
		FileTypeName(String fileName){
			this.fileTypeName = fileName;
		}

		@Override
		public String toString() {
			return fileTypeName;
		}
	}
}
