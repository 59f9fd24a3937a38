/*
 * Holds one step read by QueryStepAck: id, title, info, time and its attachment beans.
 */
package com.hs.response.step;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StepItem implements Serializable{
    public String id;
    public String title;
    public String info;
    public String time;
    public List attachments=new ArrayList();//附件列表
    
    
}
