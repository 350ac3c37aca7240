package com.app.green;

import java.util.Comparator;

/**
 * Orders GreenApp by lastTime ascending, oldest first.
 */
class GreenAppTimeComparator implements Comparator 
{     
       public int compareTime(GreenApp app1,GreenApp app2) 
       {      
              // Compares instead of subtracting, since the long difference would not fit an int
              // return.
              if(app1.getLastTime() == app2.getLastTime()) 
              {     
                    return 0;   
              }
              else
              {
	              if (app1.getLastTime() < app2.getLastTime()) 
	              { 
	                  return -1;  
	              }
	              else
	              {
	            	  return 1;
	              }
              }
       } 
       
       
       public int compare(Object o1, Object o2) 
       {    
              return compareTime((GreenApp)o1,(GreenApp)o2);
       } 
}
