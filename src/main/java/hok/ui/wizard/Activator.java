package hok.ui.wizard;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID ="RCPDPWizard"; 
	public static final String RESOURCE_PATH = "config";
	public static final String REASONER_PATH = "reasoner.execstring";
	
	private Log log = LogFactory.getLog(Activator.class);
	
	/**
	 * The shared instance is set by the constructor and cleared in stop. getDefault returns null
	 * outside that span.
	 */
	private static Activator plugin;
	
	private Process reasonerProcess;
	
	/**
	 * The constructor
	 */
	public Activator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Any failure to launch the reasoner is only logged, and the plug-in still starts.
		startReasoner();
	}

	private void startReasoner() {
		// Looks up config.properties, or a locale variant of it, on the class path.
		ResourceBundle config;
		try {
			config = ResourceBundle.getBundle(RESOURCE_PATH);
		} catch (MissingResourceException e) {
			config = null;
		}
		if(config == null) {
			log.error("Config file " + RESOURCE_PATH + " not found!");
			return;
		} else if(!config.containsKey(REASONER_PATH)) {
			log.error("Error in config.properties. The path to the reasoner is not set!");
			return;
		}
		String reasonerPath = config.getString(REASONER_PATH);
		if(reasonerPath == null) {
			log.error("Error starting the Reasoner! Path wrong or not executable.");
		} else {
			try {
				log.info("Reasoner starting.");
				// The process is kept so that stop can destroy it. The command string is split on
				// whitespace. Its output is discarded, as nothing reads it and a full pipe would stall it.
				reasonerProcess = new ProcessBuilder(reasonerPath.trim().split("\\s+"))
						.redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
				log.info("Reasoner is running...");
			} catch (IOException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}		
		}
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
		// Null when the reasoner never started.
		if(reasonerProcess != null) {
			reasonerProcess.destroy();
		}
		log.info("Reasoner has shutdown.");
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
