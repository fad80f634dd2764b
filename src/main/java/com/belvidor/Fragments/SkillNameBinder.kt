/*
 * Writes the given skill name into the container's tv_skillName text view.
 */
package com.belvidor.Fragments

import android.view.View
import android.widget.TextView

import com.belvidor.R

object SkillNameBinder : (View, String) -> Unit {
        override fun invoke(container: View, rvSkills: String) {
            container.findViewById<TextView>(R.id.tv_skillName).text = rvSkills
        }
    }
