package com.ralvelor.io.gpio.natives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GPIONatives {
    
    /**
     * Last level per pin, shared by all callers and not synchronised.
     */
    private static Map<Integer, Integer> pinsState = new HashMap<Integer, Integer>();
    
    /**
     * This method checks if the pin is one of the configured available pins.
     * Then it registers the pin initial state from its pull configuration
     * 
     * @param pin
     * @param direction
     * @param pullConfig
     * @return status
     */
    public static int nativeInitGPIOPin(int pin, int direction, int pullConfig) {

        Properties gpioProps = System.getProperties();
        String[] gpioPinsStr = null;

        // check if available pins property is set
        try {
            // Inclusive ranges as "min,max" joined by ";", so "2,4;7,7" allows pins 2, 3, 4 and 7.
            // A missing property fails on split.
            gpioPinsStr = gpioProps.getProperty("com.ralvelor.mock.properties.gpio.availablePins").split(";");
        } catch (Exception e) {
            throw new IllegalArgumentException(
                "Could not check if GPIO is available ! Please make sure GPIO mock properties module has been added to your configuration project module.ivy file");
        }

        // parse available values
        int size = gpioPinsStr.length;
        List<Integer> gpioPins = new ArrayList<Integer>();
        String[] minMaxValues;
        int min;
        int max;

        for (int i = 0; i < size; i++) {
            minMaxValues = gpioPinsStr[i].split(",");
            // These throw outside the try, for a non-numeric bound or an entry without a comma. A
            // range with min above max adds no pins.
            min = Integer.parseInt(minMaxValues[0]);
            max = Integer.parseInt(minMaxValues[1]);
            for (int j = min; j <= max; j++) {
                gpioPins.add(j);
            }
        }

        // Check if the pin value exists

        if (!gpioPins.contains(pin)){
            // Rejected pins get no state entry.
            return -2;
        }
        
        // Debug info
        System.out.println("NEW GPIO initialized !");
        System.out.println("PIN : " + pin);
        System.out.println("DIRECTION : " + (direction == 1 ? "OUTPUT" : "INPUT"));
        System.out.print("PULL : " + (pullConfig == 0 ? "None\r\n" : ""));
        System.out.print((pullConfig == 1 ? "UP\r\n" : ""));
        System.out.print((pullConfig == 2 ? "DOWN\r\n" : ""));
        System.out.println();
        
        // Register pin new state (pull up gives 1, otherwise 0)
        pinsState.put(pin, pullConfig%2);
        
        // Always return success on init operation
        return 0;
    }
    
   

    /**
     * This method returns the registered state of the pin
     * 
     * @param pin
     * @return
     */
    public static int nativeReadGPIOPin(int pin) {
        System.out.println("For PIN : " + pin);
        // A pin never initialised or written has no entry, so unboxing the missing value throws a
        // NullPointerException here and in toggle.
        int readValue = pinsState.get(pin);
        System.out.println("Value read : " + readValue);
        System.out.println();
        return readValue;
    }

    /**
     * This method registers the written level and returns it
     * 
     * @param pin
     * @param level
     * @return
     */
    public static int nativeWriteGPIOPin(int pin, int level) {
        System.out.println("For PIN : " + pin);
        System.out.println("Value written : " + (level == 0 ? "0" : "1"));
        System.out.println();
        // Non-zero levels are stored as given, though printed as 1. Toggle turns them into 0.
        pinsState.put(pin, level);
        return level;
    }
    /**
     * This method inverts the registered state of the pin
     * 
     * @param pin
     * @return
     */
    public static int nativeToggleGPIOPin(int pin) {
        System.out.println("For PIN : " + pin);
        System.out.println("Value toggle !");
        pinsState.put(pin, ((pinsState.get(pin) == 0)? 1 : 0));
        System.out.println();
        return 0;
    }

}
