package com.bea.workshop.webservices.core.util;

import com.bea.workshop.common.util.ProjectUtil;
import com.bea.workshop.common.util.fileio.FolderUtil;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Collection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Methods for manipulating Eclipse platform utilities
 * 
 */
public class PlatformUtil {
	
	private PlatformUtil() {
	}

    /**
     * Remove the prefix if it matches.  Otherwise return the original path.
     */
    public static IPath removePrefix(IPath path, IPath prefix) {
        // Example: path /a/b/c/d.txt with prefix /a/b gives c/d.txt. A prefix that does not match
        // leaves the path unchanged.
        if (prefix.isPrefixOf(path)) {
            return path.removeFirstSegments(prefix.segmentCount());
        }
        return path;
    }
    
    /**
     * Construct an Eclipse IStatus.
     */
    public static IStatus createStatus(String msg, Throwable e) {
        // A null message becomes an empty one, so callers may pass null.
        if (msg == null)
            msg = "";  //$NON-NLS-1$
        // Both the severity and the status code are ERROR, whatever the cause.
        return new Status(IStatus.ERROR, WebServicesCorePlugin.getDefault()
                .getBundle().getSymbolicName(), IStatus.ERROR, msg, e);
    }
    
    /**
     * Ensures the project's build folder exists and is marked as DERIVED.
     */
    public static void setAllDerivedUnderBuildFolder(
            IProject project, IProgressMonitor monitor) 
        throws CoreException 
    {
        // A null project is a no-op rather than an error.
        if (project == null)
            return;
        
        IFolder buildFolder = project.getFolder("build");
        FolderUtil.ensureDerivedFolderExists(buildFolder, monitor);
    }
    
    /**
     * Get the eclipse file from a java.io.File
     */
    public static IFile getFile(File file) {
        // Returns null when the absolute location does not map to any file in the workspace.
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IPath location = new Path(file.getAbsolutePath());
        return workspaceRoot.getFileForLocation(location);
    }
    
	/**
	 * Recursively collects files under the container whose extension equals the given one exactly.
	 * The extension is given without the dot, and the match is case-sensitive. Files with no
	 * extension are skipped. Results are appended to the caller's collection.
	 */
	public static void addFilesWithExtension(
    		Collection<IFile> result, 
    		IContainer container,
    		String extension) 
		throws CoreException 
	{
		IResource[] members = container.members();
		for (IResource member : members) {
			if (member instanceof IFile) {
				IFile file = (IFile) member;
				String thisExtension = file.getFileExtension();
				if (thisExtension != null) {
					if (thisExtension.equals(extension)) {
						result.add(file);
					}
				}
			}
			else if (member instanceof IFolder) {
				addFilesWithExtension(result, (IFolder) member, extension);
			}
		}
	}    

	/**
	 * If the file exists, delete it.
	 * If the file's parent folder does not exist, create it.
	 */
	public static IFile createFile(
			IFile file, 
			InputStream stream,
			IProgressMonitor monitor) 
	    throws CoreException 
	{
		// An existing file is deleted first so that the create below does not fail.
		if (file.exists())
			file.delete(true, monitor);
		else {
			IContainer parent = file.getParent();
			// Only a folder parent is created. A project parent is assumed to exist.
			if (parent.getType() == IResource.FOLDER)
				ensureFolder((IFolder) parent, true, monitor);
		}
		file.create(stream, true, monitor);
		return file;
	}

	/**
	 * Create the folder if it does not already exist.
	 */
	public static IFolder ensureFolder(
			IFolder folder,
			IProgressMonitor monitor) 
	    throws CoreException 
	{
		// The folder is marked non-derived, and this applies even when it already exists.
		return ensureFolder(folder, false, monitor);
	}
	
    /**
     * Wait until the job manager is idle, checking a limited number of
     * times and sleeping between checks.
     */
    public static void waitForJobsDone(int sleeptime) {
        
        // Does nothing when there is no job manager.
        IJobManager manager = Job.getJobManager();
        
        if (manager != null) {
        
            int count = 0;
            
            // Checks for idle up to 26 times and sleeps after each busy check. For example, a
            // sleeptime of 100 ms waits at most about 2.6 s, then returns whether or not the jobs
            // have finished. An interrupt ends the wait at once and stays set on the thread.
            do {
                if (manager.isIdle())
                    break;
                
                try {
                    Thread.sleep(sleeptime);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            while (count++ <= 24);
        }
    }
    
	// ----------------
	// Eclipse-based util methods
	// ----------------
	
	/**
	 * Create the folder if it does not already exist.
	 */
	public static IFolder ensureFolder(
			IFolder folder,
			boolean isDerived,
			IProgressMonitor monitor) 
	    throws CoreException 
	{
		// Parents are created first, and each one also gets the isDerived flag.
		if (!folder.exists()) {
			IContainer parent = folder.getParent();
			if (parent instanceof IFolder)
				ensureFolder((IFolder) parent, isDerived, monitor);
			folder.create(true, true, monitor);
		}
		// The derived flag is applied even to a folder that already existed, so it overwrites any
		// earlier setting.
		folder.setDerived(isDerived);
		return folder;
	}
	
	/**
	 * Empty the folder if it exists.
	 */
	public static IFolder ensureEmptyFolder(
			IFolder folder,
			IProgressMonitor monitor) 
	    throws CoreException  
	{
		// Only the contents are removed and the folder itself stays. A missing folder is returned
		// without being created.
		if (folder.exists()) {
			IResource[] members = folder.members();
			for (IResource member : members) {
				if (member.getType() == IResource.FOLDER)
					ensureEmptyFolder((IFolder) member, monitor);
                member.delete(true, monitor);
			}
		}
		return folder;
	}

	/**
	 * Read the input stream and convert to a string.
	 */
	public static String toString(InputStream stream) 
	  throws CoreException 
	{
		try {
			return toString0(stream);
		}
		catch (IOException e) {
			// The status carries an empty message and the IOException as its cause.
			throw new CoreException(PlatformUtil.createStatus("", e));
		}
	}
	
	/**
	 * Read the input stream and convert to a string.
	 */
	public static String toString0(InputStream stream) 
	  throws IOException 
	{
		BufferedReader reader = null;
		StringWriter writer = new StringWriter();
		try {
			// Uses the platform default charset. Closing the reader also closes the caller's
			// stream.
			reader = new BufferedReader(new InputStreamReader(stream));
			int ich; 
		    // Copies one character at a time until end of stream. An empty stream gives "".
		    while ((ich = reader.read()) >= 0) {
		    	char ch = (char) ich;
		    	writer.append(ch);
		    }
		}
	    finally {
			if (reader != null)
	    	     reader.close();
	    	writer.close();
	    }
		return writer.toString();
	}

	/**
	 * Run the given builder on the project.
	 */
	public static void runBuilder
		(IProject project,
		 String builderId,
		 IProgressMonitor monitor) 
	  throws CoreException 
	{
		ProjectUtil.runBuilder(project, builderId, monitor);
	}
}
