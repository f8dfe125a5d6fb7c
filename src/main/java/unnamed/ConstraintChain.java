/*
 * Walks a chain of widgets linked end-to-start along one axis, beginning at the widget given to
 * the constructor. It records the chain's first, last and head widgets, its match-constraint
 * members, their count and a weight total. build runs buildChain at most once per instance. The
 * walk rewrites each member's nextChainWidgets and previousChainWidgets slots for this
 * orientation, so the fields and links are only meaningful after build.
 */
package unnamed;

import java.util.ArrayList;

public class ConstraintChain {
  /**
   * Start widget of the walk, and also the head unless the chain is on axis 0 and packed.
   */
  protected LayoutWidget w;
  /**
   * Axis index that selects the slot in every per-axis array; only axis 0 honours the packed flag.
   */
  private int orientation;

  protected LayoutWidget firstWidget;
  protected LayoutWidget lastWidget;
  protected LayoutWidget previousWidget;
  protected LayoutWidget headWidget;
  protected LayoutWidget firstMatchWidget;
  protected LayoutWidget lastMatchWidget;
  /**
   * Created lazily, so it stays null when no member passes isMatchConstraint.
   */
  protected ArrayList<LayoutWidget> matchWidgets;

  protected int chainSize;
  protected int matchCount;
  protected boolean hasLeftMatch;
  protected boolean hasRightMatch;
  /**
   * True only when at least one matched member has a negative weight and another has a zero or
   * positive weight.
   */
  protected boolean isValidChain;

  protected float totalWeight = 0;
  private boolean packed = false;  // only used for horizontal chain
  private boolean built;          // make sure chain is built one time only

  public ConstraintChain(LayoutWidget widget, int type, boolean isPacked) {
    w = widget;
    orientation = type;
    packed = isPacked;
  }

  // visibility 8 is GONE
  private static boolean isMatchConstraint(LayoutWidget widget, int orientation) {
    // This test is narrower than the one in buildChain: default value 2 counts toward matchCount
    // there but never reaches matchWidgets.
    return widget.getVisibility() != 8 &&
      widget.dimensionBehaviours[orientation] ==
        LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT &&
      (widget.matchConstraintDefaults[orientation] == 0 ||
        widget.matchConstraintDefaults[orientation] == 3);
  }

  private void buildChain() {
    // Anchor index for this axis: the start anchor sits at offset and the end anchor at offset +
    // 1, so orientation 1 uses anchors 2 and 3.
    int offset = orientation * 2;
    LayoutWidget widget = w;
    boolean done = false;
    while (!done) {
      // Counts every member, gone ones included, while matchCount and the links skip gone widgets.
      ++chainSize;

      // Clears links left from any earlier walk before relinking.
      widget.nextChainWidgets[orientation] = null;
      widget.previousChainWidgets[orientation] = null;

      if (widget.getVisibility() != 8) {
        if (firstWidget == null) {
          firstWidget = widget;
        }
        if (previousWidget != null) {
          // Gone widgets are skipped here, so each visible member links straight to the next
          // visible one.
          previousWidget.nextChainWidgets[orientation] = widget;
        }
        previousWidget = widget;
        if (widget.dimensionBehaviours[orientation] ==
          LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT &&
            (widget.matchConstraintDefaults[orientation] == 0 ||
                widget.matchConstraintDefaults[orientation] == 3 ||
                  widget.matchConstraintDefaults[orientation] == 2)) {
          ++matchCount;
          float weight = widget.weights[orientation];
          // Weights of zero or below add nothing to the total; for example, weights 2, -1 and 3
          // give a totalWeight of 5.
          if (weight > 0) {
            totalWeight += widget.weights[orientation];
          }
          if (isMatchConstraint(widget, orientation)) {
            if (weight < 0) {
              hasLeftMatch = true;
            } else {
              hasRightMatch = true;
            }
            if (matchWidgets == null) {
              matchWidgets = new ArrayList<>();
            }
            matchWidgets.add(widget);
          }
          if (firstMatchWidget == null) {
            firstMatchWidget = widget;
          }
          if (lastMatchWidget != null) {
            // The previous-slot array is reused to chain match members forward, from
            // firstMatchWidget to lastMatchWidget.
            lastMatchWidget.previousChainWidgets[orientation] = widget;
          }
          lastMatchWidget = widget;
        }
      }

      // follow the end anchor to the next widget, if that widget links back to this one
      LayoutWidget next = null;
      LayoutAnchor anchor = widget.anchors[offset + 1].target;
      if (anchor != null) {
        LayoutWidget w2 = anchor.owner;
        // The walk continues only across a mutual link; a one-sided end anchor ends the chain at
        // the current widget.
        if (w2.anchors[offset].target != null &&
          w2.anchors[offset].target.owner == widget) {
          next = w2;
        }
      }
      if (next != null) {
        widget = next;
      } else {
        done = true;
      }
    }
    // Holds the final widget even when it is gone, whereas previousWidget is the last visible one.
    lastWidget = widget;
    if (orientation == 0 && packed) {
      headWidget = lastWidget;
    } else {
      headWidget = w;
    }
    isValidChain = hasRightMatch && hasLeftMatch;
  }

  /**
   * Later calls do nothing, so the counters and weight total are not added to twice.
   */
  public void build() {
    if (!built) {
      buildChain();
    }
    built = true;
  }
}
