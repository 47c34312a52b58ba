/*
 * Mutable description of one parameter level: its position through orderNo, name, type, matcher
 * name and flags, and match mode. Parameter.postprocess sorts levels within the input and output
 * groups by orderNo.
 */
package pl.dormezo.hyperon.runtime.model;

import org.smartparam.engine.core.parameter.Level;
import org.smartparam.engine.core.parameter.MatchMode;

public class ParameterLevel implements Level {

    private int id;
    private int orderNo;
    private String name;
    private String type;
    private String matcher;
    private boolean reverseMatcher;
    private String levelCreator;
    /**
     * Levels not given a mode use STANDARD.
     */
    private MatchMode matchMode = MatchMode.STANDARD;
    private boolean array;
    /**
     * Has no getter; toString is the only code that reads it.
     */
    private boolean external;

    public void setId(int id) { this.id = id; }
    public int getOrderNo() { return orderNo; }
    public void setOrderNo(int orderNo) { this.orderNo = orderNo; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getMatcher() { return matcher; }
    public void setMatcher(String matcher) { this.matcher = matcher; }
    public boolean isReverseMatcher() { return reverseMatcher; }
    public void setReverseMatcher(boolean reverseMatcher) { this.reverseMatcher = reverseMatcher; }
    public String getLevelCreator() { return levelCreator; }
    public void setLevelCreator(String levelCreator) { this.levelCreator = levelCreator; }
    public MatchMode getMatchMode() { return matchMode; }
    public void setMatchMode(MatchMode matchMode) { this.matchMode = matchMode; }
    public boolean isArray() { return array; }
    public void setArray(boolean array) { this.array = array; }
    public void setExternal(boolean external) { this.external = external; }
    /**
     * For example, id 4 named "age" with type integer, marked external, prints Level[4, age,
     * integer, ext].
     */
    public String toString() { return "Level[" + id + ", " + name + ", " + type + (external ? ", ext" : "") + "]"; }
}
