package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.ClasspathUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.wls.core.WlsRuntimeClassLoader;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.compiler.batch.Main;

/**
 * This class is responsible for compiling the generated artifacts in a project.
 */
public class CompileGeneratedFilesRunnable implements Runnable {
  /**
   * Each path argument is wrapped in these quotes so a path containing spaces stays one argument
   * when the joined command line is split again by Main.compile.
   */
  public static final char    DOUBLE_QUOTE         = '"';

  private IProject            _project             = null;
  private IFolder             _srcFolder           = null;
  private IFolder             _classFolder         = null;

  private static final ResourceLoader _resourceLoader = new ResourceLoader(CompileGeneratedFilesRunnable.class);

  /**
   * 
   * Initialize the instance of the compiler
   * 
   * @param project
   *          The project that should be compiled.
   * @param srcFolder
   *          The folder containing the generated artifacts to be compiled.
   * @param classFolder
   *          The folder containing the compiled classes of the generated
   *          artifacts.
   * @throws NullPointerException
   *           if any of the arguments are <code>null</code>.
   */
  public CompileGeneratedFilesRunnable(IProject project, IFolder srcFolder, IFolder classFolder) {
    // All three are required; failing here keeps the error out of run(), where it would surface
    // only later.
    if (project == null || srcFolder == null || classFolder == null) {
      throw new NullPointerException("Neither project, srcFolder or classFolder can be null.");
    }
    this._project = project;
    this._srcFolder = srcFolder;
    this._classFolder = classFolder;
  }

  /**
   * A CoreException is logged and shown in a dialog, never rethrown, so the caller of run() does
   * not see it.
   */
  public void run() {
    try {
      compileGeneratedFiles();
    }
    catch (CoreException ce) {
      LoggingService.logException(WebServicesCorePlugin.getDefault(), ce);
      DialogService.showErrorDialog(_resourceLoader.resource("compiler-failure-msg"));
    }
  }

  /**
   * Appends the wls runtime classes to the classpath that's passed in.
   * 
   * @param classpath The classpath to which we need to add wls runtime classes
   */
  protected void appendWLSClassPath(List<IPath> classpath) {
    // Each URL's path component becomes one classpath entry, added in the order getURLs returns
    // them.
    WlsRuntimeClassLoader classLoader = this._project.getAdapter(WlsRuntimeClassLoader.class); 
    URL[] urls = classLoader.getURLs();
    for (URL url : urls) {
      classpath.add(new Path(url.getPath()));
    }
  }

  /**
   * Runs the compiler with the given arguments.
   * 
   * @param args
   *          The command line arguments that are to be passed to the compiler
   */
  private void runCompiler(String[] args) {
    // Arguments are joined with single spaces, including a trailing one.
    StringBuffer sb = new StringBuffer();
    for (String arg : args) {
      sb.append(arg).append(" ");
    }

    // System.err is process-wide, so while it is swapped, output from other threads is also
    // captured. The finally block restores it even if compile throws.
    PrintStream origErrStream = System.err;
    LoggerStreamWrapper logWrapper = new LoggerStreamWrapper();
    try {
      System.setErr(new PrintStream(logWrapper));
      Main.compile(sb.toString());
    }
    finally {
      // Flush first so a last line without a newline still reaches the log. Any output at all, not
      // only errors, triggers the failure dialog.
      logWrapper.flush();
      if (logWrapper.hasMessages())
        DialogService.showErrorDialog(_resourceLoader.resource("compiler-failure-msg"));
      System.setErr(origErrStream);
    }
  }

  /**
   * Compiles the generated classes from the source folder into the
   * class folder.
   * 
   * @throws CoreException
   */
    
  private void compileGeneratedFiles() throws CoreException {

    IJavaProject javaProject = JavaCore.create(_project);
    List<IPath> classpath = ClasspathUtil.createClasspath(javaProject);

    // Order: project classpath, then WLS runtime entries, then the source folder.
    appendWLSClassPath(classpath);

    IPath fqSrcFolder = _srcFolder.getLocation();
    // The source folder is on the classpath so generated sources can resolve each other.
    classpath.add(fqSrcFolder);

    IPath fqOutputFolder = _classFolder.getLocation();

    // Source level is 1.5. -nowarn keeps warnings off stderr, which would otherwise count as a
    // failure.
    String[] args = { DOUBLE_QUOTE + fqSrcFolder.toFile().getAbsolutePath() + DOUBLE_QUOTE, 
                      "-classpath", 
                      DOUBLE_QUOTE + ClasspathUtil.createClasspathString(classpath) + DOUBLE_QUOTE, 
                      "-1.5", 
                      "-nowarn", "-d", 
                      DOUBLE_QUOTE + fqOutputFolder.toFile().getAbsolutePath() + DOUBLE_QUOTE
    };

    runCompiler(args);
  }

  
  /**
   * This class is a helper Wrapper class that's responsible for reading data
   * from err stream. It redirects the results being gathered to the
   * LoggingService.
   */
  private static class LoggerStreamWrapper extends OutputStream {
    /**
     * Set on the first byte written and never reset.
     */
    private boolean _hasMessages = false;
    private StringBuffer _buffer = null;

    @Override
    public void write(int b) throws IOException {
      if (_buffer == null)
        _buffer = new StringBuffer();
      // Each byte becomes one char, so multi-byte characters are not decoded.
      _buffer.append((char) b);
      // A line is logged as soon as its newline arrives, newline included.
      if (b == '\n') {
        writeToMessageLog();
      }

      _hasMessages = true;
    }

    /**
     * @return true, if messages were written to the stream, false otherwise.
     */
    public boolean hasMessages() {
      return _hasMessages;
    }

    @Override
    public void flush() {
      if (_buffer != null) {
        writeToMessageLog();
      }
    }

    /**
     * Clearing the buffer makes the next write start a new log entry.
     */
    private void writeToMessageLog() {
      assert (_buffer != null);
      LoggingService.logInfo(WebServicesCorePlugin.getDefault(), _buffer.toString());
      _buffer = null;
    }

  }

}
