/*
 * Imports notes from a file into the note store of a given category, choosing the parser from the
 * file extension. Text, HTML and ynf files each yield at most one note, while enex or xml exports
 * are streamed through an XmlPullParser and may yield many. Each note follows the same sequence:
 * it gets a random UUID, is bound to the store and inserted under the category, then gets its
 * index HTML and is saved. Read and parse failures are swallowed, so the returned count is the
 * only sign of success.
 */
package com.zenrilor.note.core;

import android.text.Html;
import android.util.Log;
import android.util.Xml;

import com.zenrilor.note.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class NoteImporter
{
	/**
	 * Because the tag is null, require() matches en-export in any namespace.
	 */
	private static final String logTag = null;

	/**
	 * Returns the number of notes created: 0 for null arguments, an unknown extension or a failed
	 * read.
	 */
	public static int importFile(String file, NoteCategory filter)
	{
		int parsedItems = 0;
		if (file !=null && filter != null)
		{
			// The extension is the text after the last "/", then after the last "." only if that
			// dot is not the first character. For example, "/sd/a.b/Note.HTM" gives "HTM", which
			// matches html case-insensitively. "/sd/.txt" keeps ".txt" and matches nothing, while
			// a bare name "/sd/txt" is imported as text.
			String extension = file.substring(file.lastIndexOf("/")+1);
			if (extension.lastIndexOf(".")>0)
				extension = extension.substring(extension.lastIndexOf(".")+1);
			if ("txt".compareToIgnoreCase(extension)==0) {
				if (importTxt(file,filter))
					parsedItems++;
			}
			else if ("html".compareToIgnoreCase(extension)==0||"htm".compareToIgnoreCase(extension)==0) {
				if (importHtml(file,filter))
					parsedItems++;
			}
			else if ("ynf".compareToIgnoreCase(extension)==0) {
				if (importYnf(file,filter))
					parsedItems++;
			}
			else if ("enex".compareToIgnoreCase(extension)==0||"xml".compareToIgnoreCase(extension)==0) {
				parsedItems += importEnex(file,filter);
			}
		}
		return parsedItems;
	}

	/**
	 * Expects the parser on the en-export start tag. Within each note only title and content are
	 * read, and other children are skipped. A note is created at the moment its content is read,
	 * so a title is used only if it appears before the content.
	 */
	private static int parseEnexNotes(XmlPullParser parser,NoteCategory filter)
	{
		int parsedItems = 0;		
	   try {
			Random random =  new Random();		   
			NoteStore store = filter.getNoteStore();
			parser.require(XmlPullParser.START_TAG, logTag, "en-export");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("note")) {
					String title = "";
					String content = "";
					while (parser.next() != XmlPullParser.END_TAG) {
						if (parser.getEventType() != XmlPullParser.START_TAG)
							continue;
						String name = parser.getName();
						if (name.equals("content")) {
							// Trimming example: "<?xml?><en-note a=b>Hi</en-note>" becomes "
							// a=b>Hi</en-note>", then "Hi</en-note>", then "Hi". Without
							// "<en-note", the text up to the first ">" is still cut.
							content = parser.nextText();
							// maybe header at heading
							if (content.indexOf("<en-note")>=0)
								content = content.substring(content.indexOf("<en-note")+8);
							if (content.indexOf(">")>=0)
								content = content.substring(content.indexOf(">")+1);
							// maybe footer at tail
							if (content.indexOf("</en-note>")>0)
								content = content.substring(0,content.indexOf("</en-note>"));
							// Empty content creates no note and is not counted.
							if (content != null && !content.isEmpty()) {
									Note existence = new Note();
									existence.setStore(store);
									existence.setId(UUID.randomUUID().toString());
									existence.setRootPath(filter.getRootPath());
									existence.setTitle(title);
									// The stored content is plain text stripped of tags, while the
									// raw HTML is kept as the index HTML.
									existence.setContent(Html.fromHtml(content).toString());
									store.insertNote(existence, filter, null);
									existence.setIndexHtml(content);
									// Each imported note gets a randomly chosen preset background
									// colour as its preview style property.
									int colorIndex = random.nextInt(Utils.presetColors.length);
									existence.putProperty("ynote_preview_style","background-color :" + Utils.presetColors[colorIndex]);
									existence.save(true);
									parsedItems++;
							}
						}
						else if (name.equals("title")) {
							title = parser.nextText();
						}
						else
							skipElement(parser);
					}
				}
				else
					skipElement(parser);
			}
		} catch (Exception e) {
			// Any exception ends parsing, but notes already saved remain and are included in the
			// count.
			;
		}
		
		return parsedItems;
	}
	
	// Skips the current element together with all nested elements.
	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
	    // Must be called on a START_TAG. For <a><b/></a>: depth goes 1, 2 at b's start, 1 at b's
	    // end, 0 at a's end, leaving the parser on a's END_TAG.
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}
	
	private static boolean importTxt(String file, NoteCategory filter)
	{
		boolean result = false;
		// Without a note store nothing is read and false is returned.
		if (filter.getNoteStore() != null)
		{
			Log.d("importer","TxtFile:"+file);
			String text;
			File toImport = new File(file);
			try
			{
				InputStream ins = new FileInputStream(toImport);
				byte[] buffer = new byte[ins.available()];
				ins.read(buffer);
				ins.close();
				// The whole file is decoded as UTF-8. Any read error returns false before a note
				// exists.
				text = new String(buffer, "UTF-8");
			}
			catch (Exception e1)
			{
				return result;
			}
			NoteStore store = filter.getNoteStore();
			Note existence = new Note();
			existence.setStore(store);
			existence.setId(UUID.randomUUID().toString());
			existence.setRootPath(filter.getRootPath());
			existence.setContent(text);
			store.insertNote(existence, filter, null);
			existence.setIndexHtml(text);
			existence.save(true);
			result = true;
		}
		return result;
	}
	
	private static boolean importHtml(String file, NoteCategory filter)
	{
		boolean result = false;
		if (filter.getNoteStore() == null)
			return result;
		Log.d("importer","HtmlFile:"+file);
		String text;
		File toImport = new File(file);
		try
		{
			InputStream ins = new FileInputStream(toImport);
			byte[] buffer = new byte[ins.available()];
			ins.read(buffer);
			ins.close();
			text = new String(buffer, "UTF-8");
		}
		catch (Exception e1)
		{
			return result;
		}
		NoteStore store = filter.getNoteStore();
		Note existence = new Note();
		existence.setStore(store);
		existence.setId(UUID.randomUUID().toString());
		existence.setRootPath(filter.getRootPath());
		// Tags are stripped for the searchable content, while the full HTML becomes the index
		// HTML.
		existence.setContent(Html.fromHtml(text).toString());
		store.insertNote(existence, filter, null);
		existence.setIndexHtml(text);
		existence.save(true);
		result = true;
		return result;
	}
	
	private static boolean importYnf(String file, NoteCategory filter)
	{
		boolean result = false;
		if (filter.getNoteStore() != null)
		{
			Log.d("importer","ZenriLorFile:"+file);
			NoteStore store = filter.getNoteStore();
			Note existence = new Note();
			existence.setStore(store);
			String uid = UUID.randomUUID().toString();
			StringBuilder fName = new StringBuilder();
			// The ynf file is copied unchanged to <store root>/notes/<uid>.ynf. This copy happens
			// before index.htm is read, so a failed read leaves the copied file in place with no
			// note.
			fName.append(store.getRootPath()).append("/notes/").append(uid).append(".ynf");
			String outFile = fName.toString();
			File sFile = new File(file);
			File dFile = new File(outFile);
			Utils.copyFile(sFile, dFile);
			String html;
			try
			{
				// The index.htm entry inside the ynf zip supplies the HTML.
				byte data[] = org.zeroturnaround.zip.ZipUtil.unpackEntry(sFile, "index.htm");
				html = new String(data,"UTF-8");
			}
			catch (Exception e)
			{
				return result;
			}
			// The note id equals the copied file's name, which ties the note to that file.
			existence.setId(uid);
			existence.setRootPath(filter.getRootPath());
			existence.setContent(Html.fromHtml(html).toString());
			store.insertNote(existence, filter, null);
			existence.setIndexHtml(html);
			existence.save(true);
			result = true;
		}
		return result;
	}
	
	private static int importEnex(String file, NoteCategory filter)
	{
		int parsedItems = 0;
		InputStream ins = null;
		File toImport = new File(file);
		try
		{
			ins = new FileInputStream(toImport);
			XmlPullParser parser = Xml.newPullParser();
			// Namespace processing is off, so tags are matched by their raw names, and nextTag
			// positions the parser on the root start tag that parseEnexNotes requires.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(ins, null);
			parser.nextTag();
			parsedItems = parseEnexNotes(parser, filter);
			ins.close();
		}
		catch (Exception e)
		{
			// On failure the stream is closed here and close errors are ignored. The count stays 0
			// only when the failure came before parsing started.
			if (ins != null)
				try { ins.close(); } catch (IOException e2) { }
		}
		return parsedItems;
	}

}
