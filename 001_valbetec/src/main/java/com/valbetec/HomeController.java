/*
 * Handles GET requests to the root path by returning the view name "index" for Spring to resolve.
 */
package com.valbetec;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class HomeController {

    @GetMapping("/")
    public String home() {
        return "index";
    }
}
