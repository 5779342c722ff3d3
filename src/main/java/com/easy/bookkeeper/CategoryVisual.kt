/*
 * Bundles an icon, background and foreground colors, emoji and label for showing a category.
 */
package com.easy.bookkeeper

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class CategoryVisual private constructor(
    val icon: ImageVector,
    val bg: Color,
    val fg: Color,
    val emoji: String,
    val label: String
)
