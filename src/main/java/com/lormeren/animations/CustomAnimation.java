/*
 * Holds a growable, ordered list of animation attributes; getAttributes returns the live list
 * itself, so callers' changes to it change this object.
 */
package com.lormeren.animations;

import java.util.ArrayList;
import java.util.List;

public class CustomAnimation {
    private List<CustomAnimationAttributes> attributes = new ArrayList<>();

    public List<CustomAnimationAttributes> getAttributes(){
        return this.attributes;
    }

    public void addAttribute(CustomAnimationAttributes mainAttribute){
        attributes.add(mainAttribute);
    }
}
