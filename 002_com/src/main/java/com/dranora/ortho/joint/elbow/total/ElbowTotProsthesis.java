/*
 * Abstract total elbow prosthesis that declares its four components, maps each component id to an
 * assembly name, and maps each assembly name to a template class. Ids 302 and 303 share the
 * assembly name Radial in both COMPONENTS and getAssemblyNameForComponent, so both lead to
 * ElbowTotRadialTemplate through makeTemplate. Subclasses supply the spec and the report title.
 */
package com.dranora.ortho.joint.elbow.total;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class ElbowTotProsthesis extends Prosthesis {

	/**
	 * The first names repeat what getAssemblyNameForComponent returns for each id: Humeral for
	 * 300, Ulnar for 301, Radial for 302 and 303.
	 */
	private static final ProsthesisComponent[] COMPONENTS = 
		{	
			new ProsthesisComponent("Humeral", "ElbowHumeral",
				300, true),
			new ProsthesisComponent("Ulnar", "ElbowUlnar",
				301, true),
			new ProsthesisComponent("Radial", "ElbowRadialBody",
				303, true),
			new ProsthesisComponent("Radial", "ElbowRadialHead",
				302, true)
		};
	public ElbowTotProsthesis(Manufacturer manufacturer, Product product) {
		super(manufacturer, product, COMPONENTS);
	}
	public ElbowTotProsthesis() { super(); }
	public ProsthesisType getProsthesisType() { return ProsthesisType.TOT_ELBOW; }
	public boolean isPlanningAppropriate() { return false; }
	public boolean simpleTemplateWarningRequired() { return true; }
	public ProsthesisPanel makeProsthesisPanel(TemplatingView view,
			boolean enableLists) {
		// Passes null as the prosthesis text; the three-argument overload passes the caller's
		// text.
		return new ElbowTotProsthesisPanel(this, view, enableLists, null);
	}
	public ProsthesisPanel makeProsthesisPanel(TemplatingView view,
			boolean enableLists, String prosthesisText) {
		return new ElbowTotProsthesisPanel(this, view, enableLists, prosthesisText);
	}
		
	public abstract ProsthesisSpec makeProsthesisSpec();
	public abstract String getReportTitle();
	/**
	 * Any id outside 300 to 303 yields null rather than an exception.
	 */
	public final String getAssemblyNameForComponent(int componentID) {
		switch (componentID) {
			case 300:
				return "Humeral";
			case 301:
				return "Ulnar";
			case 302:
			case 303:
				return "Radial";
			default:
				return null;
		}
	}
	
	/**
	 * assemblyName must be non-null, since equals is called on it; any name other than the three
	 * throws IllegalArgumentException.
	 */
	protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName) {
		if (assemblyName.equals("Humeral")) {
			return new ElbowTotHumeralTemplate(view, this);		
		} else if (assemblyName.equals("Ulnar")) {
			return new ElbowTotUlnarTemplate(view, this);
		} else if (assemblyName.equals("Radial")) {
			return new ElbowTotRadialTemplate(view, this);		
		} else {
			throw new IllegalArgumentException(
				"ElbowProsthesis.makeNewTemplate() got unknown assembly name <" 
				+ assemblyName + ">");
		}
	}

	public int[] getAvailableFields() {
		return ElbowTotProsthesisSpec.getAvailableFields();
	}
}
