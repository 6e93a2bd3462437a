/*
 * Upgrades a project's web services setup. It detects facets still at old versions and an APT
 * factory path that still names the old plugin, and it reports the settings files it will edit.
 * check and prepare inspect the project without changing it. execute removes the old nature, adds
 * any missing fixed facets, moves old facet versions to new ones through the OLD_FACETS and
 * NEW_FACETS tables, and swaps the factory path plugin. Both detectors are rerun inside execute,
 * so each of those two changes is applied only when still needed.
 */
package com.bea.workshop.webservices.core.upgrade;

import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant.Action;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant.Action.Type;
import com.bea.workshop.common.util.ProjectUtil;
import com.bea.workshop.common.util.jdt.JavaProjectUtil;
import com.bea.workshop.common.util.wtp.FacetedProjectMetadata;
import com.bea.workshop.common.util.wtp.FacetedProjectMetadata.FixedFacet;
import com.bea.workshop.common.util.wtp.FacetedProjectMetadata.InstalledFacet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.apt.core.internal.util.FactoryContainer;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath.Attributes;
import org.eclipse.jdt.apt.core.internal.FactoryPluginManager;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Participant to upgrade old web services facet versions and the old APT
 * factory path plugin. Also adds fixed facets if missing.
 */
public class WebservicesCore92UpgradeParticipant extends
		AbstractProjectUpgradeParticipant {

	/**
	 * execute removes this nature unconditionally, whatever the detectors find.
	 */
	private static final String OLD_NATURE = "com.bea.workshop.webservices.core.webServiceProjectNature";

	/**
	 * Plugin id searched for on the APT factory path; when found, it is replaced by this bundle's
	 * own id.
	 */
	private static final String OLD_WEBSERVICES_PLUGIN = "com.bea.wlw.webservices.core";

	/**
	 * Keyed by facet id. An installed facet whose version equals the value stored here counts as
	 * old.
	 */
	private static final HashMap<String, String> OLD_FACETS = new HashMap<String, String>();
	/**
	 * Target version per facet id, read only for facets matched in OLD_FACETS, so both maps need
	 * the same keys.
	 */
	private static final HashMap<String, String> NEW_FACETS = new HashMap<String, String>();

	static {
		// old facet versions and the versions they are upgraded to
		OLD_FACETS.put("wls.webservices", "9.2.0");
		OLD_FACETS.put("workshop.webservices", "10.0");

		// For example, wls.webservices at 9.2.0 becomes 9.2, and workshop.webservices at 10.0
		// becomes 1.0.
		NEW_FACETS.put("wls.webservices", "9.2");
		NEW_FACETS.put("workshop.webservices", "1.0");
	}

	/**
	 * Facet ids every upgraded project must list as fixed; only the ids are compared when checking
	 * for them.
	 */
	private static final Set<FixedFacet> FIXED_FACETS = new HashSet<FixedFacet>();

	static {
		FIXED_FACETS.add(createFixedFacet("workshop.webservices"));
		FIXED_FACETS.add(createFixedFacet("wls.web"));
	}

	private static FixedFacet createFixedFacet(String id) {
		FixedFacet ff = new FixedFacet();
		ff.setFacetId(id);
		return ff;
	}

	/**
	 * Ignores the old nature and missing fixed facets, so a project whose only gaps are those is
	 * not reported as needing an upgrade.
	 */
	public boolean check(IProject project) throws CoreException {
		return shouldUpgrade(project);
	}

	/**
	 * Adds one EDIT action for each file execute will change, using the same two tests that
	 * execute reruns.
	 */
	protected void prepare(IProject project, Set<Action> actions)
			throws CoreException {
		if (checkFor920Facets(project)) {
			actions.add(new Action(Type.EDIT, project
					.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml")));
		}
		if (checkForOldAptID(project)) {
			actions.add(new Action(Type.EDIT, project.getFile(".factorypath")));
		}
	}

	public void execute(IProject project, IProgressMonitor monitor)
			throws CoreException {
		ProjectUtil.removeNature(project, OLD_NATURE);
		// This helper and upgradeFacets each build their own metadata object and save it
		// separately.
		addFixedFacetsIfMissing(project);

		if (checkFor920Facets(project)) {
			upgradeFacets(project);
		}

		// Rewrites the factory path entry for the old plugin id to point at this bundle's id.
		if (checkForOldAptID(project)) {
			JavaProjectUtil.replaceAptFactoryPathPlugin(project,
					OLD_WEBSERVICES_PLUGIN, "com.bea.workshop.webservices.core");
		}
	}

	private boolean shouldUpgrade(IProject project) throws CoreException {
		return (checkFor920Facets(project) || checkForOldAptID(project));
	}

	/**
	 * Returns true only when the project yields a Java project and its factory path holds
	 * attributes for the container registered under the old plugin id.
	 */
	private boolean checkForOldAptID(IProject project) {
		IJavaProject jproj = JavaCore.create(project);
		if (jproj == null)
			return false;
		FactoryContainer fc = FactoryPluginManager
				.getPluginFactoryContainer(OLD_WEBSERVICES_PLUGIN);
		FactoryPath path = (FactoryPath) AptConfig.getFactoryPath(jproj);
		final Map<FactoryContainer, Attributes> containers = path
				.getAllContainers();
		Attributes attributes = containers.get(fc);
		if (attributes == null)
			return false;

		return true;
	}

	/**
	 * Matches by id alone. For each required id, it scans the project's fixed facets and adds the
	 * missing entry, then saves once, and only if something was added. For example, a project
	 * listing only wls.web gains workshop.webservices.
	 */
	private void addFixedFacetsIfMissing(IProject project) throws CoreException {
		FacetedProjectMetadata md = new FacetedProjectMetadata(project);
		Set<FixedFacet> fixedfacets = md.getFixedFacets();
		boolean needupdate = false;
		for (FixedFacet fxf : FIXED_FACETS) {
			String fixid = fxf.getFacetId();
			boolean findit = false;
			for (FixedFacet fixf : fixedfacets) {
				if (fixid.equals(fixf.getFacetId())) {
					findit = true;
					break;
				}
			}
			if (!findit) {
				md.addFixedFacet(fxf);
				needupdate = true;
			}
		}
		if (needupdate) {
			md.save(project);
		}
	}

	/**
	 * Returns true at the first installed facet whose version equals its OLD_FACETS entry. An id
	 * absent from the map yields null, and equals(null) is false, so such facets never match.
	 */
	private boolean checkFor920Facets(IProject project) throws CoreException {
		FacetedProjectMetadata md = new FacetedProjectMetadata(project);
		for (InstalledFacet ifacet : md.getInstalledFacets()) {
			String oldVer = OLD_FACETS.get(ifacet.getFacetId());
			if (ifacet.getVersion().equals(oldVer)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same match as checkFor920Facets, but sets every matching facet to its NEW_FACETS
	 * version and saves once if any facet changed.
	 */
	private void upgradeFacets(IProject project) throws CoreException {
		FacetedProjectMetadata md = new FacetedProjectMetadata(project);
		boolean modified = false;
		for (InstalledFacet ifacet : md.getInstalledFacets()) {
			String oldVer = OLD_FACETS.get(ifacet.getFacetId());
			if (ifacet.getVersion().equals(oldVer)) {
				ifacet.setVersion(NEW_FACETS.get(ifacet.getFacetId()));
				modified = true;
			}
		}
		if (modified) {
			md.save(project);
		}
	}

	private static IStatus createErrorStatus(Exception e) {
		return new Status(IStatus.ERROR, "com.bea.workshop.webservices.core", 0,
				e.getMessage() + "", e);
	}

}
