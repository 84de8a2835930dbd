/*
 * Holds a book's display name and a file: URL for a path under the user directory. The constructor
 * puts back two characters that were encoded in the name and rebuilds the path with forward
 * slashes, and toString returns the name.
 */
package com.dranora.ortho.env;

import com.pellarix.os.OS;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>Title: BookInfo</p>
 * <p>Description: Used to store a books name/URL so we can create them at any time</p>
 */

public class BookInfo {

    public String bookName;
    public String fileName="";
    private String prefix="file:"+OS.getUserDir()+File.separator;
    private int oldlength,newlength=0,newpart=0;
    public URL bookURL;

    public BookInfo(String book, String file) {
        bookName=book;
//put the intended characters back in book.
        bookName=bookName.replace('+','?');
        bookName=bookName.replace('^',"'".charAt(0));
        try {
           oldlength=file.length();
           // Takes file apart one separator at a time until the rebuilt name is as long as the
           // input. For example, "a\b.jpg" with separator "\" gives "a/" first and then "a/b.jpg",
           // whose length of 7 matches. An empty input skips the loop, so the URL names the user
           // directory itself.
           while(fileName.length()!=oldlength){
           newlength=file.length();
           newpart=file.indexOf(System.getProperty("file.separator"));
           if(newpart>0){
                fileName=fileName+file.substring(0,newpart)+"/";
                file=file.substring(newpart+1,newlength);
           }
           else
                fileName=fileName+file;
           }
           bookURL = new URL(prefix+fileName);
        }
        catch (MalformedURLException exc) {
                Log.reportException(
                        "Attempted to create a BookInfo with a bad URL: "+file,
                        exc);
                bookURL = null;
        }
    }

    public String toString() {
        return bookName;
    }
}
