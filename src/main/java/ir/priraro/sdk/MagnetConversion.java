/*
 * Bundles what a conversion carries: a flattened copy of the request, the impression's
 * identifiers, display and conversion times, and the step id.
 */
package ir.priraro.sdk;

class MagnetConversion implements Mappable {

	MagnetAdRequestObjectExtended ImpressionRequest;
	ImpressionDetailBase ImpressionDetail;
	long DisplayTime;
	long ConversionTime;
	int StepId;

	/**
	 * detail must be non-null, because toBase is called on it.
	 */
	MagnetConversion(ImpressionRequest request, ImpressionDetail detail,
			long display, long conversion, int stepId) {
		ImpressionRequest = new MagnetAdRequestObjectExtended(request);
		ImpressionDetail = detail.toBase();

		DisplayTime = display;
		ConversionTime = conversion;
		StepId = stepId;
	}
}
