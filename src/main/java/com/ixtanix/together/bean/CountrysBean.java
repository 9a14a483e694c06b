/*
 * Holds a label l and a countryArr list that nothing in this class fills.
 */
package com.ixtanix.together.bean;

import com.ixtanix.core.api.bean.Bean;

import java.util.ArrayList;

public class CountrysBean extends Bean {
	
	public String l;
	
	public ArrayList<CountryBean> countryArr = new ArrayList<CountryBean>();

}
