package com.bea.workshop.webservices.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * A proxy to a given jar file.
 * 
 */
public class JarFileProxy {

	private File _jarFile;
	/**
	 * Lazily allocated 1024-byte buffer shared by every copy on this instance. One instance must
	 * not copy on two threads at once.
	 */
	private byte[] _buffer;

	/**
	 * Neither opens nor checks the file. Each operation opens its own JarFile and closes it when
	 * done.
	 */
	public JarFileProxy(File jarFile) throws IOException {
		_jarFile = jarFile;
	}

	public File getFile() {
		return _jarFile;
	}

	private byte[] getBuffer() {
		if (_buffer == null) {
			_buffer = new byte[1024];
		}
		return _buffer;
	}

	/**
	 * Create a new Jarfile for the jarFile object
	 * 
	 * @throws IOException
	 */
	private JarFile newJar() throws IOException {
		return new JarFile(_jarFile);
	}

	/**
	 * Copy all files ending with suffix in this archive to the target folder.
	 * The file is not copied if the suffix does not match. A suffix of null
	 * means accept all files.
	 * 
	 * @param result
	 * @param includeSuffix
	 * @param targetFolder
	 * @param monitor
	 * @throws IOException
	 * @throws CoreException
	 */
	public void extractFiles(Collection<IFile> result, String includeSuffix,
			IFolder targetFolder, IProgressMonitor monitor) throws IOException, CoreException {
		JarFile jar = null;
		try {
			jar = newJar();
			extractFiles(result, jar, includeSuffix, targetFolder, monitor);
		} finally {
			if (jar != null) {
				jar.close();
			}
		}
	}

	/**
	 * Copy all files ending with suffix in this archive to the target folder.
	 * The file is not copied if the suffix does not match.
	 * 
	 * @param result
	 * @param jar
	 * @param includeSuffix
	 * @param targetFolder
	 * @param monitor
	 * @throws IOException
	 * @throws CoreException
	 */
	private static void extractFiles(Collection<IFile> result, JarFile jar,
			String includeSuffix, IFolder targetFolder,
			IProgressMonitor monitor) throws IOException, CoreException {
		// Every file entry whose name passes the suffix filter is created under targetFolder at a
		// path taken from its name; folders come with their files. A file is added to result only
		// after it is created.
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			if (entry.isDirectory() || includeSuffix != null
					&& !entry.getName().endsWith(includeSuffix))
				continue; // skip extraction for this file
			InputStream in = null;
			try {
				IFile targetFile = targetFolder
						.getFile(new Path(entry.getName()));
				in = jar.getInputStream(entry);
				PlatformUtil.createFile(targetFile, in, monitor);
				result.add(targetFile);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}

	/**
	 * Copy this jar to a tempFile and add the content of
	 * <code>addFiles</code> to the copy. Each file is relocated so that
	 * <code>removePrefix</code> is stripped out of the full path. For example,
	 * if the prefix is "/a/b", then a path like "/a/b/c/file.txt" becomes
	 * "/c/file.txt". Note that a path failing to match the prefix remains
	 * unmodified.
	 * 
	 * @param addFiles
	 * @param removePrefix
	 * @return the new temporary jar file
	 * @throws IOException
	 * @throws CoreException
	 */
	public File copyWithFiles(Collection<IFile> addFiles, IPath removePrefix)
			throws IOException, CoreException {
		// The temp file is created before the jar is opened and is not deleted if copying fails.
		// The caller owns the returned file.
		File newJarFile = File.createTempFile("jws", ".jar");
		OutputStream out = new FileOutputStream(newJarFile);
		JarOutputStream jarOut = null;
		JarFile jar = null;
		try {
			jar = newJar();
			jarOut = new JarOutputStream(out);
			// Existing entries are written first. An added file whose relocated path equals an
			// existing entry name makes putNextEntry throw a ZipException.
			addEntries(jar, jarOut);
			addFiles(addFiles, removePrefix, jarOut);
		} finally {
			if (jar != null) {
				jar.close();
			}
			// Closing jarOut also closes out. out is closed directly only when the JarOutputStream
			// was never created.
			if (jarOut != null) {
				jarOut.close();
			} else {
				out.close();
			}
		}
		return newJarFile;
	}

	/**
	 * Add files to the jarOutputStream. The path of each file is altered by
	 * stripping the workspace path and removing <code>removePrefix</code> .
	 * 
	 * @param addFiles
	 * @param removePrefix
	 * @param out
	 * @throws IOException
	 * @throws CoreException
	 */
	private void addFiles(Collection<IFile> addFiles, IPath removePrefix,
			JarOutputStream out) throws IOException, CoreException {
		for (IFile addFile : addFiles) {
			InputStream in = null;
			try {
				in = addFile.getContents();
				// Entry names come from workspace full paths with removePrefix stripped. Paths
				// outside the prefix keep their full path.
				IPath entryPath = PlatformUtil.removePrefix(
						addFile.getFullPath(), removePrefix);
				addEntry(in, new JarEntry(entryPath.toString()), out);
			} finally {
				if (in != null)
					in.close();
			}
		}
	}

	/**
	 * Add entries from the jar to the jar output stream.
	 * 
	 * @param jar
	 * @param out
	 * @throws IOException
	 */
	private void addEntries(JarFile jar, JarOutputStream out)
			throws IOException {
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			JarEntry oldEntry = entries.nextElement();
			JarEntry newEntry = new JarEntry(oldEntry);
			InputStream in = null;
			try {
				in = jar.getInputStream(oldEntry);
				addEntry(in, newEntry, out);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}

	/**
	 * Add an entry to the jar from the input stream.
	 * 
	 * @param in
	 * @param entry
	 * @param out
	 * @throws IOException
	 */
	private void addEntry(InputStream in, JarEntry entry, JarOutputStream out)
			throws IOException {
		// Add ZIP entry to output stream.
		out.putNextEntry(entry);
		// Transfer bytes from the ZIP file to the output file
		int len;
		while ((len = in.read(getBuffer())) > 0) {
			out.write(getBuffer(), 0, len);
		}
		out.closeEntry();
		// in is closed here and again in each caller's finally block.
		in.close();
	}

}
