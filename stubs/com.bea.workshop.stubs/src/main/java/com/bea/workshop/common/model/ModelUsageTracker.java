/*
 * Stand-in for the usage tracking of the maker's common plug-in: each attribute change of a built
 * model counts as a use of the feature of the bundle that owns the model. The counts stay in this
 * runtime; nothing is sent anywhere.
 */
package com.bea.workshop.common.model;

import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class ModelUsageTracker implements IModelListener {

  private static final Map<String, List<String>> _usage = new HashMap<String, List<String>>();

  private final IComponentModel _model;
  private final String _bundleId;

  public ModelUsageTracker(IComponentModel model, String bundleId) {
    _model = model;
    _bundleId = bundleId;
  }

  /** Ignores nothing but null events and those of the model's first build. */
  protected boolean shouldIgnore(ModelEvent event) {
    return event == null || (_model instanceof AbstractComponentModel && !((AbstractComponentModel) _model).isBuilt());
  }

  public void modelChanged(ModelEvent event) {
    if (shouldIgnore(event))
      return;
    synchronized (_usage) {
      _usage.computeIfAbsent(_bundleId, k -> new ArrayList<String>()).add(event.getPropertyName());
    }
    LoggingService.logDebug(null, "feature used: " + _bundleId + " " + event.getPropertyName());
  }

  /** The properties whose changes were counted for the bundle, oldest first. */
  public static List<String> getRecordedUsage(String bundleId) {
    synchronized (_usage) {
      List<String> list = _usage.get(bundleId);
      return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }
  }
}
