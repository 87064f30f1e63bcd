package com.zennozo.fullscientificcalculator;

import java.util.ArrayList;
import java.util.Arrays;

class ConstantValues {
	/**
	 * Values are looked up by position, so inserting or reordering an entry shifts the meaning of
	 * every later index; new values go at the end. Values are SI, e.g. c as 299792458 m/s.
	 */
	static final double[] CONSTANTS = new double[]{
			1.6726219e-27d,//mp
			1.054571628e-34d,//hbar
			2.817940289e-15, //classical electron radius
			1.660538782e-27, //mu
			-4.49044786e-26,//muon magnetic moment
			8.314472,//R
			9.80665,//g
			1.674927211e-27,//mn
			5.05078324e-27,//nuclear magneton
			2.426310218e-12,//Compton wavelength
			1.410606662e-26,//proton magnetic moment
			9.64853399e4,//F
			299792458,//c
			7.7480917e-05,//G0
			9.10938215e-31,//me
			9.27400915e-24,//uB
			1.321409845e-15,// Compton wavelength proton
			-9.28476377e-24,//electron magnetic moment
			1.602176487e-19,//e
			5.6704e-8,//sigma
			376.7303135,//Z0
			1.8835313e-28,//muon mass
			2.675222099e8,//gamma of proton
			1.319590895e-15,//Compton wavelength neutron
			-9.6623641e-27,//neutron magnetic moment
			6.02214179e23,
			1.256637061e-06, //meu0
			8.854187817e-12,//e0
			6.62606896e-34,//h
			0.007297352538,//a
			1.097373157E07,//Rinf
			1.3806504e-23,//k
			2.067833667e-15, //magnetic flux quantum
			5.291772086e-11,// Bohr radius
			0.022413968,//Volume Ideal gas at STP  m^3 mol^-1 //V_ig
			0.0028977721,//b
			3.74177118e-16,//c1 first radiation constant
			0.014387752,//c2 second radiation constant
			101325, //St
			6.67428e-11,//G, Newtonian const of gravitation
			8.987552E09,//k coulomb's constant, elec
			25812.8074434,//R_{k} von Klitzing constant
			1.16636400000000e-5, //GF
			4.35974434e-18 //Eh
	};

	/**
	 * Also looked up by position; each value is multiplied into the source quantity. Many come
	 * paired with their reciprocal, e.g. 2.54 for inch to cm and 0.3937007874 (1/2.54) for cm to
	 * inch.
	 */
	static final double[] CONVERSIONS = new double[]{
			2.54,//inch -> cm
			28.34952,//oz -> g
			0.3048,//ft
			0.4535924,//lb
			3.280839895, //m ->ft
			0.03527396584, //g -> oz
			0.3937007874, //cm -> inch
			0.9144,//yard
			101325,//atm
			1.609344,//mile
			133.3224,//Torr
			0.6213711922,//km -> mile
			9.869232667e-06,//Pa -> atm
			1.093613298,//Meter (m) -> Yard
			1852,//NMile -> meter
			0.7457,//HP (I) -> kW (k)
			4046.856,//Acre -> squared m
			0.00750061505,//Pa -> Torr
			0.0002471054073,//m^2 -> acre
			1.341021859,//kW -> HP (I)
			0.0005399568035,//m -> NMile
			3.785412,//Gallon -> liter
			9.80665,//1 kg (gf) -> N
			4.54609,//1 imp. gallon -> l
			2.204622476,//1 kg -> lb
			0.2199692483,//liter -> imp. gallon
			0.1019716213,//N -> kg (gf)
			0.2641720373,//liter -> gallon
			3.085678E13,//pc -> km
			0.2777777778,
			0.2389029576,//J -> cal
			4.1858,//cal -> J
			3.6,//kWh -> MJ
			3.24077885e-14//km -> pc
	};

	/**
	 * Every name in UNCERTAIN_SEMI_FUNCTIONS also appears here, so a new function of that kind
	 * goes in both lists.
	 */
	static final ArrayList<String> ALL_SEMI_FUNCTIONS = new ArrayList<>(Arrays.asList(
			"cos", "cosh", "acos", "acosh",
			"sin", "sinh", "asin", "asinh",
			"tan", "tanh", "atan", "atanh",
			"cot", "acot", "sec", "asec",
			"csc", "acsc",
			"log", "ln",
			"gcf", "lcm",
			"trimen", "mean", "sos", "median", "range", "variance", "ginicoeff", "midrnge", "kurtosis",
			"skewness", "md", "sd", "sme", "rstandev", "rms",
			"im", "ir",
			"frac", "int"
	));

	/** {gcf, lcm,  trimen, mean, sos, median, range, variance, ginicoeff, midrnge, kurtosis, skewness, md, sd, sme, rstandev, rms, im, ir}*/
	static final ArrayList<String>	UNCERTAIN_SEMI_FUNCTIONS = new ArrayList<>(Arrays.asList(
			"gcf", "lcm",
			"trimen", "mean", "sos", "median", "range", "variance", "ginicoeff", "midrnge", "kurtosis",
			"skewness", "md", "sd", "sme", "rstandev", "rms",
			"im", "ir"
	));

	private ConstantValues(){
	}
}
