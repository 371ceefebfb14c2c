/*
 * Six kinds of report event, four of them named like event-code constants in ReportID.
 */
package viva.reader.util;

public enum ReportType {
		PAGE_TRACE_ENTER,
		PAGE_TRACE_LEAVE,
		UI_ELEMENT_CLICK,
		UI_NESTED_ELEMENT_CLICK,
		UI_SWIP_EVENT,
		UI_SWIP_EVENT_WITH_NONE_ITEMS,
}
