package cern.fesa.plugin.utils;

import java.util.Comparator;

import org.w3c.dom.Element;

/**
 * This class is used when sorting the nodes according to the attribute value
 */
public class PrioritiesComparator implements Comparator<Element>{

	/** 
	 * This is the attribute we look for
	 */
	private String attribute;
	/** 
	 * This tells the type of sorting.
	 * There two types: real numbers (collection,period...) and order (position of different elements in the XML) 
	 */
	private TypePriority type;
	
	/**
	 * Class constructor
	 * @param prio the attribute name
	 * @param order the priority type
	 */
	public PrioritiesComparator(String prio,TypePriority order){
		attribute=prio;
		type=order;
	}
	
	@Override
	public int compare(Element element1,Element element2){
		switch(type){
		// REAL sorts in descending order, and a missing or non-numeric attribute counts as 1.
		case REAL:{
			Integer prio1,prio2;
			// get the attribute from first node ('element1')
			try{
				// getAttribute returns an empty string for an absent attribute, which fails to
				// parse and falls back to the default.
				prio1=new Integer(element1.getAttribute(attribute));
			}catch(Exception e){
				prio1=new Integer(1);
			}
			// get the attribute from the second node ('element2')
			try{
				prio2=new Integer(element2.getAttribute(attribute));
			}catch(Exception e){
				prio2=new Integer(1);
			}
			// do the comparison
			if(prio2<prio1)
				return -1;
			else if(prio2>prio1)
				return 1;
			else
				return 0;
		}
		// ORDER sorts in ascending order, and elements without a parsable value sort last as
		// 9999999.
		case ORDER:{
			Integer prio1,prio2;
			// get the attribute from first node ('element1')
			try{
				prio1=new Integer(element1.getAttribute(attribute));
			}catch(Exception e){
				prio1=new Integer(9999999);
			}
			// get the attribute from the second node ('element2')
			try{
				prio2=new Integer(element2.getAttribute(attribute));
			}catch(Exception e){
				prio2=new Integer(9999999);
			}
			// do the comparison
			if(prio1<prio2)
				return -1;
			else if(prio1>prio2)
				return 1;
			else
				return 0;
		}
		}
		return 0;
	}
	
	public enum TypePriority {REAL,ORDER};
}
