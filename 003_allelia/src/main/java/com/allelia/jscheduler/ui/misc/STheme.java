package com.allelia.jscheduler.ui.misc;

import com.jgoodies.looks.plastic.theme.ExperienceBlue;

/**
 * The console's Plastic colour theme.
 */
public class STheme extends ExperienceBlue {
}
