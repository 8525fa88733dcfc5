/*
 * Copies a file or directory tree to a target root, replacing variables in each relative path and
 * in each file's text. The constructor canonicalizes both roots and caches the root path length,
 * which getTargetFile uses to cut child paths down to their relative part. Each file is read in
 * the encoding that the name-variables object reports for it, normalized to LF, expanded by line
 * variables, rejoined with CRLF, passed through content variables and written back in that same
 * encoding.
 */
package com.ibm.cic.dev.core.newTestFix;

import com.ibm.cic.dev.core.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.eclipse.osgi.util.NLS;

public class CopyDirAndReplaceVariables 
{

	private File sourceRoot;
	private String sourceRootPath;
	private int sourceRootPathLength;
	private File targetRoot;
	private IFileEncodingAndVariables fileEncodingAndNameVariables;
	private ReplaceVariables.IReplacementVariables fileContentVariables;
	private ReplaceLines.ILineReplacementVariables lineVariables;
	
	/**
	 * Supplies both the values for variables in target paths and the character encoding used to
	 * read and write each source file.
	 */
	public static interface IFileEncodingAndVariables extends ReplaceVariables.IReplacementVariables 
	{
		public String getEncoding (File file);
	}

	public CopyDirAndReplaceVariables (File source, File target, IFileEncodingAndVariables fileEncodingAndNameVariables, ReplaceLines.ILineReplacementVariables lineVariables, ReplaceVariables.IReplacementVariables fileContentVariables) throws IOException
	{
		sourceRoot = source.getCanonicalFile();
		sourceRootPath = sourceRoot.getAbsolutePath();
		sourceRootPathLength = sourceRootPath.length();
		targetRoot = target.getCanonicalFile();
		this.fileEncodingAndNameVariables = fileEncodingAndNameVariables;
		this.lineVariables = lineVariables;
		this.fileContentVariables = fileContentVariables;
	}

	/**
	 * A root that is neither a directory nor an existing file is skipped without error.
	 */
	public void copyAndReplaceVariables () throws IOException
	{
		File source = sourceRoot;
		if (source.isDirectory())
		{
			processDirectory (source);
		}
		else if (source.isFile())
		{
			processFile (source);
		}
	}
	
	private void processDirectory (File sourceDir) throws IOException
	{
		File [] files = sourceDir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			File f = files[i];
			if (f.isDirectory())
			{
				processDirectory (f);
			}
			else if (f.isFile())
			{
				processFile (f);
			}
		}
	}
	
	private void processFile (File sourceFile) throws IOException
	{
		File targetFile = getTargetFile (sourceFile);
		copyAndReplaceVariable (sourceFile, targetFile);
	}
	
	private File getTargetFile (File sourceFile)
	{
		// Identity holds only when the root itself is a file; its target is its name, with
		// variables replaced, directly inside targetRoot.
		if (sourceFile == sourceRoot)
		{
			File targetDir = targetRoot;
			return new File (targetDir, getTargetName (sourceFile.getName()));
		}

		String childPath = sourceFile.getAbsolutePath();
		// The +1 drops the separator after the root path; for root /w/src and file
		// /w/src/$id$/a.txt this leaves $id$/a.txt, so directory names get their variables
		// replaced too.
		childPath = childPath.substring(sourceRootPathLength+1);

		return new File (targetRoot, getTargetPath (childPath));
	}
	
	private String getTargetPath (String childPath)
	{
		return getTargetName (childPath);
	}
	
	private String getTargetName (String name)
	{
		return ReplaceVariables.replaceVariables (this.fileEncodingAndNameVariables, name);
	}	
	
	public static String canonicalizeLineSeparator (String s)
	{
		// CRLF must be collapsed before lone CR is converted, or each CRLF would become two line
		// ends; "a\r\nb\rc" becomes "a\nb\nc".
		s = (s.indexOf ("\r\n") != -1) ? s.replaceAll("\r\n", "\n") : s;
		s = (s.indexOf ("\r") != -1) ? s.replaceAll("\r", "\n") : s;
		return s;
	}
	
	private void copyAndReplaceVariable (File sourceFile, File targetFile) throws IOException
	{
		String encoding = this.fileEncodingAndNameVariables.getEncoding (sourceFile);
		String contents = null;
		// The body runs once: break exits after the read, and finally closes the stream on success
		// or failure.
		for( InputStream input = null ;; ) {
			try{
				input = new FileInputStream( sourceFile );
				contents = readStream( sourceFile, input, encoding );
				break;
			}finally{
				FileUtil.close( input );
			}
		}

		contents = canonicalizeLineSeparator(contents);
		// split drops trailing empty elements, so this flag is what restores the final line end;
		// an empty file gives one empty line and is written empty.
		boolean nlAtEnd = contents.endsWith("\n");
		
		String [] clines = contents.split("\n");
		String lines[];
		if (this.lineVariables != null)
			lines = ReplaceLines.replaceVariables (this.lineVariables, clines);
		else
			lines = clines;
		
		StringBuilder sb = new StringBuilder (lines.length * (80+2));
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			sb.append (line);
			boolean appendNl = true;
			if (i+1 == lines.length)
			{
				if (!nlAtEnd)
					appendNl = false;
			}
			if (appendNl)
				sb.append ("\r\n");
		}
		// Content variables are replaced after the CRLF joining, so their values are inserted as
		// they are.
		String fileContents = ReplaceVariables.replaceVariables (this.fileContentVariables, sb.toString());
		writeFile (targetFile, fileContents, encoding);
	}
	
	private String readStream( File sourceFile, InputStream input, String encoding )
			throws IOException
	{
		final long fileSize = sourceFile.length();
		final long len = 2 * fileSize; // Content is converted to an arbitrary
										// encoding
		if( len > Integer.MAX_VALUE ) {
			throw new IOException( NLS.bind( Messages.CopyDirAndReplaceVariables_fileTooLargeForMemory, sourceFile
					.getAbsolutePath() ) );
		}
		final int iLen = (int) len;
		final StringBuilder result = new StringBuilder( iLen );
		readStream( input, encoding, result );
		return result.toString();
	}

	private void readStream( InputStream in, String encoding, StringBuilder sb ) throws IOException
	{
		InputStreamReader reader = new InputStreamReader( in, encoding );
		char cbuf[] = new char[8 * 1024];
		int nchars;
		// read returns -1 at end of stream, which ends the loop.
		while( (nchars = reader.read( cbuf )) > 0 ) {
			sb.append( cbuf, 0, nchars );
		}
	}

	private void writeFile (File file, String contents, String encoding) throws IOException
	{
		FileUtil.ensureDestinationDirectory( file );
		boolean append = false;
		// append is false, so an existing target is overwritten; the body runs once and closes the
		// writer, which flushes it, before the stream.
		for( FileOutputStream fos = new FileOutputStream( file, append );; ) {
			try{
				OutputStreamWriter osw = new OutputStreamWriter( fos, encoding );
				try{
					osw.write( contents, 0, contents.length() );
					break;
				}finally{
					osw.close();
					osw = null;
				}
			}finally{
				fos.close();
				fos = null; // Help gc
			}
		}
	}
}
