/*
 * Holds one DICOM file as read by some library: its File and a sorted map from tag to value text.
 * Subclasses supply the thumbnail, the full image and the library type. addTag is the only way
 * entries enter the map, and getTags, getValue and compareTags read it back in tag order.
 * compareTags merges the keys of two files and describes each difference in text. After dispose,
 * the map is gone, so no tag method may be called.
 */
package com.dranora.util.dicomchecker;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.gui.fields.NumberParser;

import java.io.File;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComponent;

public abstract class DicomCheckerFile {
	/**
	 * Shared empty instance, with no file and library NONE; its getFileName returns "".
	 */
	public static final DicomCheckerFile BLANK = new DicomCheckerFileBlank();
	
	public static final int THUMBNAIL_SIZE = 20;
	public static final int FULL_SIZE = 800;
	
	/**
	 * A TreeMap ordered by Tag.compareTo, which compares only the "[group][element]" text. Two
	 * tags with equal group and element but different names are therefore one key, and the later
	 * addTag replaces the earlier value.
	 */
	private Map<Tag,TagEntry> mTagMap;
	private File mFile;
	
	public DicomCheckerFile(File file){
		 mFile = file;
		 mTagMap = new TreeMap<Tag,TagEntry>();
	}
	
	public abstract JComponent getThumbnail();
	public abstract JComponent getFullImage();
	public abstract DicomCheckerLibraryType getLibraryType();
	
	public void dispose(){
		mFile = null;
		DisposeUtils.clearMap(mTagMap);
		mTagMap = null;
	}
	
	public void addTag(Tag tag, String value){
		try{
			TagEntry entry = new TagEntry(tag, value);
			mTagMap.put(entry.getTag(), entry);
		} catch(IllegalStateException ise){	}
	}
	
	/**
	 * Walks the union of both key sets in tag order. When both files have a tag, one line is added
	 * if the values differ. When only one file has it, a line names the file that lacks it. An
	 * empty buffer means every tag and value matched.
	 */
	public StringBuffer compareTags(DicomCheckerFile file){
		Set<Tag> tags = new TreeSet<Tag>();
		
		addTags(tags, mTagMap);
		addTags(tags, file.mTagMap);

		StringBuffer compareErrors = new StringBuffer();
		Tag tag;
		TagEntry thisEntry;
		TagEntry thatEntry;
		
		Iterator<Tag> iterator = tags.iterator();
		while(iterator.hasNext()){
			tag = iterator.next();
			
			thisEntry = mTagMap.get(tag);
			thatEntry = file.mTagMap.get(tag);
			
			if((thisEntry != null) && (thatEntry != null)){
				if(!thisEntry.getValue().equals(thatEntry.getValue())){
					compareErrors.append(tag + " does not match [" + thisEntry.getValue() + "][" + thatEntry.getValue() + "]\n");
				}
			} else {
				if(thisEntry != null){
					compareErrors.append(tag + " does not exisit in " + file.getFileName() + "\n");
				} else if(thatEntry != null){
					compareErrors.append(tag + " does not exisit in " + getFileName() + "\n");
				}
			}
		}
		
		return compareErrors;
	}
	
	public Set<Tag> getTags(){
		Set<Tag> tags = new TreeSet<Tag>();
		
		Tag tag;
		Iterator<Tag> iterator = mTagMap.keySet().iterator();
		while(iterator.hasNext()){
			tag = iterator.next();
			tags.add(tag);
		}

		return tags;
	}
	
	/**
	 * A missing tag gives "", the same as a tag whose value is empty.
	 */
	public String getValue(Tag tag){
		String value = "";
		
		TagEntry entry = mTagMap.get(tag);
		if(entry != null){
			value = entry.getValue();
		}
		
		return value;
	}
	
	String getFileName(){
		if(mFile != null){
			return mFile.getName();
		}
		else{
			return "";
		}
	}
	
	protected File getFile(){
		return mFile;
	}
	
	private void addTags(Set<Tag> tags, Map<Tag,TagEntry> tagMap){
		Tag tag;
		Iterator<Tag> iterator = tagMap.keySet().iterator();
		while(iterator.hasNext()){
			tag = iterator.next();
			tags.add(tag);
		}		
	}
	
	/**
	 * TreeMap and TreeSet order and match tags only through compareTo. The order is plain string
	 * order of getValue, so "[0008][0010]" sorts before "[0010][0010]", but an unpadded "[8]"
	 * would sort after "[10]".
	 */
	public static class Tag implements Comparable{
		private String mTagGroup;
		private String mTagElement;
		private String mTagName;

		public Tag(String name, String group, String element){
			mTagName = name;
			mTagGroup = group;
			mTagElement = element;
		}

		public String getValue(){
			return 	"[" + mTagGroup + "][" + mTagElement + "]";
		}

		public String getName(){
			return 	mTagName;
		}

		public int compareTo(Object other){
			if(other instanceof Tag){
				return getValue().compareTo(((Tag)other).getValue());
			}
			else{
				// A non-Tag is compared through the two toString texts.
				return this.toString().compareTo(other.toString());
			}
		}
	}
	
	private static class TagEntry{
		private Tag mTag;
		private String mValue;
		
		public TagEntry(Tag tag, String value) throws IllegalStateException{
			mTag = tag;
			mValue = value;
		}
		
		public Tag getTag(){
			return mTag;
		}
		
		public String getValue(){
			return mValue;
		}
		
		public String toString(){
			return getTag().getValue() + ":" + getValue();
		}
	}
	
	/**
	 * Only a lowercase "0x" prefix is read as hexadecimal, after trimming; for example, "0x0010"
	 * gives 16. Other text goes to NumberParser.parseIntegerUK, and a ParseException there gives
	 * 0.
	 */
	public static int hexInteger(String hex){
		int integer = 0;
		if(hex.startsWith("0x")){
			hex = hex.substring(2, hex.length());
			integer =  Integer.parseInt(hex.trim(), 16);
		} else {
			try {
				integer = NumberParser.parseIntegerUK(hex);
			} catch(ParseException e){};
		}
		
		return integer;
	}
	
	/**
	 * Used as BLANK; it has no file, no images and the library type NONE.
	 */
	public static class DicomCheckerFileBlank extends DicomCheckerFile {

		public DicomCheckerFileBlank(){
			super(null);
		}

		public JComponent getThumbnail(){
			return null;
		}

		public JComponent getFullImage(){
			return null;
		}

		public DicomCheckerLibraryType getLibraryType(){
			return DicomCheckerLibraryType.NONE;
		}
	}
}
